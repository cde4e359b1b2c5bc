/*
 * Shows the mp3 tracks found under the app's music directory as a vertical list. onCreateView
 * calls loadTracks, which queries the shared audio store, keeps rows whose path ends in ".mp3" and
 * turns each one into an AudioItem. That list is stored in tracks and handed to the inner
 * MusicAdapter. The adapter shows each item's display name in a row and gives the row a click
 * listener tied to its position, starting with row 0 marked as selected.
 */
package com.talletor.slideshowmaker.MovieMaker.fragment;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.View.EmptyRecyclerView;
import com.talletor.slideshowmaker.MovieMaker.media.AudioItem;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import java.util.ArrayList;

public final class MusicFragment extends Fragment {

    EmptyRecyclerView musicList;
    private ArrayList<AudioItem> tracks;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionmp3, container, false);

        this.musicList = (EmptyRecyclerView) view.findViewById(R.id.rvMusicList);

        this.tracks = new ArrayList<>();
        // tracks must be filled here, before the adapter is created below, because the adapter
        // receives this list in its constructor.
        this.tracks = this.loadTracks();

        this.musicList.setLayoutManager(new LinearLayoutManager(this.getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        this.musicList.setItemAnimator(new DefaultItemAnimator());
        this.musicList.setAdapter(new MusicAdapter(this.tracks));

        return view;
    }

    /**
     * Builds one AudioItem per row that passes the mp3 check; when nothing matches, the returned
     * list is empty.
     */
    private ArrayList<AudioItem> loadTracks() {

        ArrayList<AudioItem> items = new ArrayList();

        // The % wildcards around the music directory path match any stored path that contains it,
        // so files in subfolders are included too, e.g. "<dir>/a.mp3" and "<dir>/sub/b.mp3"; rows
        // arrive sorted by title, ascending.
        Cursor cursor = this.getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DISPLAY_NAME, "duration"}, "_data like ?", new String[]{"%" + MediaDirs.musicDir.getAbsolutePath() + "%"}, "title ASC");
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        int displayNameColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
        int pathColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        int durationColumn = cursor.getColumnIndex("duration");

        // The cursor starts before the first row, so moveToNext visits each row once and skips the
        // loop entirely when there are none.
        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);

            // Only mp3 files are listed
            boolean isMp3 = false;

            // TextUtils.isEmpty also catches null, so rows without a path stay excluded; endsWith
            // is case-sensitive, so "song.mp3" passes but "song.MP3" is skipped.
            if (!TextUtils.isEmpty(path)) {
                isMp3 = path.endsWith(".mp3");
            }

            if (isMp3) {
                AudioItem item = new AudioItem();

                item.id = cursor.getLong(idColumn);
                item.title = cursor.getString(titleColumn);
                item.path = path;
                item.duration = cursor.getLong(durationColumn);
                String displayName = cursor.getString(displayNameColumn);

                item.displayName = displayName;

                items.add(item);
            }
        }
        cursor.close();

        return items;
    }

    final class MusicAdapter extends RecyclerView.Adapter {

        ArrayList<AudioItem> tracks;
        /**
         * Both start on row 0: the constructor marks key 0 as true in selected, even when the
         * track list is empty.
         */
        int selectedPosition = 0;
        SparseBooleanArray selected = new SparseBooleanArray();

        public MusicAdapter(ArrayList<AudioItem> audioItems) {

            this.tracks = audioItems;

            this.selected.put(0, true);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            musicViewHolder.title.setText(this.tracks.get(position).displayName);
            // A fresh listener is made on each bind with the bound position, replacing the one
            // left over from the row's earlier use.
            musicViewHolder.itemLayout.setOnClickListener(new TrackClickListener(this, position));
        }

        @Override
        public final int getItemCount() {
            return this.tracks.size();
        }


        /**
         * Finds the name text and the clickable row layout once per inflated row, so each later
         * bind reuses them.
         */
        public final class MusicViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            LinearLayout itemLayout;

            public MusicViewHolder(View itemview) {

                super(itemview);

                this.title = (TextView) itemview.findViewById(R.id.name);
                this.itemLayout = (LinearLayout) itemview.findViewById(R.id.musicitem);
            }
        }
    }
}
