/*
 * Lists the videos kept under the bucket video directory in a two-column grid, ordered by date
 * taken, newest first. onCreateView asks the shared video store for rows whose path contains that
 * directory. Each row becomes a VideoItem carrying its duration, path, title and date taken, and
 * it is kept only if its file still exists. The resulting videos list and the activity are passed
 * to a VideoGridAdapter, which becomes the grid's adapter.
 */
package com.talletor.slideshowmaker.MovieMaker.fragment;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletor.slideshowmaker.MovieMaker.View.EmptyRecyclerView;
import com.talletor.slideshowmaker.MovieMaker.Picker.widget.decoration.SpacingDecoration;
import com.talletor.slideshowmaker.MovieMaker.adapter.VideoGridAdapter;
import com.talletor.slideshowmaker.MovieMaker.media.VideoItem;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import java.io.File;
import java.util.ArrayList;

public final class VideoBucketFragment extends Fragment {

    EmptyRecyclerView videoGrid;
    ArrayList<VideoItem> videos;
    VideoGridAdapter videoAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.createvideofra, container, false);

        this.videos = new ArrayList<>();

        String[] videoProjection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DISPLAY_NAME};

        // The % on each side lets the LIKE match the bucket path at any position in the stored
        // path, which takes in subfolders; "datetaken DESC" sorts the newest first.
        Cursor cursor = this.getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, "_data like ?", new String[]{"%" + MediaDirs.bucketVideoDir.getAbsolutePath() + "%"}, "datetaken DESC");

        // An empty result makes moveToFirst return false, so no columns are looked up, no items
        // are built and videos stays empty.
        if (cursor.moveToFirst()) {

            int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int dateColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);

            do {
                VideoItem item = new VideoItem();

                item.duration = cursor.getLong(durationColumn);
                item.path = cursor.getString(pathColumn);
                item.title = cursor.getString(nameColumn);
                item.dateTaken = cursor.getLong(dateColumn);
                // Checks the path against the disk at load time, so store rows that point to files
                // no longer present are left out of the grid.
                if (new File(item.path).exists()) {
                    videos.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        this.videoGrid = (EmptyRecyclerView) view.findViewById(R.id.createvideo);
        this.videoGrid.setLayoutManager(new GridLayoutManager(this.getActivity().getApplicationContext(), 2));
        // The list_empty view from the same layout is given to the grid as its empty view for the
        // case where no video was kept.
        this.videoGrid.setEmptyView(view.findViewById(R.id.list_empty));
        this.videoGrid.setItemAnimator(new DefaultItemAnimator());
        this.videoGrid.addItemDecoration(new SpacingDecoration(this.getResources().getDimensionPixelSize(R.dimen.spacing), 1));
        this.videoAdapter = new VideoGridAdapter(this.getActivity(), this.videos);
        this.videoGrid.setAdapter(this.videoAdapter);

        return view;
    }
}
