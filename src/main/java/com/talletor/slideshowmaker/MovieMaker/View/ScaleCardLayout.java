/*
 * A CardView with only the constructor that layout inflation uses, adding no behavior of its own.
 */
package com.talletor.slideshowmaker.MovieMaker.View;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/** The preview's card. */
public class ScaleCardLayout extends CardView {
    public ScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
