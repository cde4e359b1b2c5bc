/*
 * Keeps an observer registered on whichever adapter is set, moving it over when the adapter is
 * replaced. It swaps visibility between itself and the empty view whenever the data fully changes,
 * a new adapter is set or an empty view is set. setEmptyView and setAdapter may be called in
 * either order, since both end by calling update.
 */
package com.talletor.slideshowmaker.MovieMaker.View;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A RecyclerView that shows its empty view in its place while its adapter is empty. */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        update();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        update();
    }

    private void update() {
        // Until both an empty view and an adapter are set, visibility is left untouched.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
