/*
 * Maps each FilterType to a newly made GPUImage filter, so every call gets its own instance rather
 * than a shared one. NORMAL has no case of its own and falls to the default branch, which returns
 * a plain GPUImageFilter that draws the image unchanged.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** The photo filters of the preview, made with GPUImage. */
public class FilterUtils {

    public enum FilterType {
        NORMAL, GRAYSCALE, SEPIA, CONTRAST, SKETCH, VIGNETTE, INVERT
    }

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case CONTRAST:
                // A contrast of 1.5 is above GPUImage's neutral value of 1.0, so colours are
                // pushed further apart.
                return new GPUImageContrastFilter(1.5f);
            case SKETCH:
                return new GPUImageSketchFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            default:
                // NORMAL lands here. A null type never reaches this branch, because a Java switch
                // on a null enum throws NullPointerException.
                return new GPUImageFilter();
        }
    }
}
