/*
 * An ImageView with only the constructor that layout inflation uses, adding no behavior of its
 * own.
 */
package com.talletor.slideshowmaker.MovieMaker.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The frame over the preview's photo. */
public class PreviewImageView extends ImageView {
    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
