/*
 * Shows the photos in MyApplication.pickedImages in a three-column grid built in code. The adapter
 * reads that shared list on every call, so the grid never keeps a copy of its own. The menu's
 * clear item empties the shared list and redraws the grid. Done appends the picks to
 * MyApplication.selectedImages, opens PreviewActivity and closes this screen.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletor.videoEditor.shortenvideos.R;

/** The photos just picked; done adds them to the slideshow and opens its preview. */
public class PhotoSelection extends AppCompatActivity {
    GridView grid;
    final BaseAdapter photos = new BaseAdapter() {
        public int getCount() {
            return MyApplication.pickedImages.size();
        }

        public Object getItem(int position) {
            return MyApplication.pickedImages.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is and only a missing one is created, so its size
            // and picture are set again below.
            ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PhotoSelection.this);
            // Each cell is a third of the grid's width tall, which makes it near square; for
            // example, a 900-pixel grid gives 300-pixel cells.
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage("file://" + MyApplication.pickedImages.get(position).path, image, AppFirst.options);
            return image;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(photos);
        setContentView(grid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear) {
            // The adapter reads this list directly, so clearing it and notifying the adapter is
            // enough to empty the grid.
            MyApplication.pickedImages.clear();
            photos.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.menu_done) {
            // addAll appends and pickedImages is not cleared here, so photos already in the
            // slideshow stay in it, and a second done adds the same picks again.
            MyApplication.selectedImages.addAll(MyApplication.pickedImages);
            // An open preview is replaced by one that holds the added photos too.
            startActivity(new Intent(this, PreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
