package com.talletor.slideshowmaker.MovieMaker.Picker.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space around the cells of a grid; with includeEdge 1, on their left and top sides too. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;

    public SpacingDecoration(int spacing, int includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge == 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(includeEdge ? spacing : 0, includeEdge ? spacing : 0, spacing, spacing);
    }
}
