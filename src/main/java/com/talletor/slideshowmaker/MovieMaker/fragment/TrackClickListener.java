package com.talletor.slideshowmaker.MovieMaker.fragment;

import android.view.View;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;

/** A track row's click listener: it selects the track at its position as the slideshow's music. */
final class TrackClickListener implements View.OnClickListener {
    private final MusicFragment.MusicAdapter adapter;
    private final int position;

    TrackClickListener(MusicFragment.MusicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.selected.clear();
        adapter.selected.put(position, true);
        adapter.selectedPosition = position;
        MyApplication.getInstance().setMusic(adapter.tracks.get(position));
        adapter.notifyDataSetChanged();
    }
}
