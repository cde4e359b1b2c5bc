package host;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Stand-in for the GPU behind GPUImage, which Robolectric lacks: a Robolectric shadow that says
 * the device has OpenGL ES 2, and hands each picture back as it is, unfiltered, since no GPU draws
 * the filter. Registered for every run in robolectric.properties.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        return bitmap.copy(bitmap.getConfig(), true);
    }
}
