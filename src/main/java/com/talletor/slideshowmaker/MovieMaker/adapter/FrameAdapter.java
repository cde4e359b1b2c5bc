/*
 * Binds each entry of MyApplication.selectedImages to a square thumbnail loaded through
 * ImageLoader. A tap writes the position to the activity's currentFrame and decodes that photo
 * into PreviewActivity's static previewImage. The item count comes straight from the shared list,
 * so the adapter must be notified whenever that list changes.
 */
package com.talletor.slideshowmaker.MovieMaker.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletor.slideshowmaker.MovieMaker.AppFirst;
import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.PreviewActivity;

/** The frame strip under the preview: a thumbnail per photo of the slideshow; a tap shows it. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    private final PreviewActivity activity;

    public FrameAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // 64 dp in pixels, since densityDpi over 160 is the dp scale; at 480 dpi a thumbnail is
        // 192 pixels square.
        int size = parent.getResources().getDisplayMetrics().densityDpi * 64 / 160;
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new FrameHolder(image);
    }

    @Override
    public void onBindViewHolder(final FrameHolder holder, int position) {
        ImageLoader.getInstance().displayImage("file://" + MyApplication.selectedImages.get(position).path, (ImageView) holder.itemView, AppFirst.options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getAdapterPosition gives the holder's position at tap time, which can differ
                // from the bound position after the list shifts.
                activity.currentFrame = holder.getAdapterPosition();
                // decodeFile loads the photo at full size, not the thumbnail shown in the strip.
                PreviewActivity.previewImage.setImageBitmap(BitmapFactory.decodeFile(MyApplication.selectedImages.get(activity.currentFrame).path));
            }
        });
    }

    @Override
    public int getItemCount() {
        return MyApplication.selectedImages.size();
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        FrameHolder(View view) {
            super(view);
        }
    }
}
