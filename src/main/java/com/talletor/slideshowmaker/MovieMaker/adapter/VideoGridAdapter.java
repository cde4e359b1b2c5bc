/*
 * Builds each grid cell in code as a vertical LinearLayout that holds an ImageView above a
 * TextView. Each bind then fills the cell from the VideoItem at that position in the list: a mini
 * thumbnail made from the file path, the title, and a click that opens the file in a video viewer.
 * The adapter keeps the caller's list by reference, so changes to it show only after the adapter
 * is notified.
 */
package com.talletor.slideshowmaker.MovieMaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.media.VideoItem;

import java.io.File;
import java.util.ArrayList;

/** The cells of a saved-videos grid: thumbnail and title; a tap plays the video. */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoHolder> {
    private final Context context;
    private final ArrayList<VideoItem> videos;

    public VideoGridAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoHolder(cell);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final VideoItem video = videos.get(position);
        // createVideoThumbnail decodes a frame on the UI thread at every bind. It returns null for
        // a file it cannot read, which leaves the image empty.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.path, MediaStore.Images.Thumbnails.MINI_KIND));
        holder.title.setText(video.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is handed out as a content URI from a FileProvider whose authority is
                // the package name plus ".provider". getUriForFile throws if no provider with that
                // authority covers the path.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(video.path)), "video/*");
                // The read grant lets the viewer open the content URI. NEW_TASK allows starting
                // the viewer even when context is not an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        /**
         * The thumbnail is added first and the title last. SavedFilesTest reads a row's title as
         * its last child.
         */
        VideoHolder(LinearLayout cell) {
            super(cell);
            thumbnail = new ImageView(cell.getContext());
            // Keeps the thumbnail's aspect ratio when it is scaled to the cell width.
            thumbnail.setAdjustViewBounds(true);
            title = new TextView(cell.getContext());
            cell.addView(thumbnail);
            cell.addView(title);
        }
    }
}
