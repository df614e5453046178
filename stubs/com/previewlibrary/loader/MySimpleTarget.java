// Stand-in for the image preview library (not served): told by the loader how loading an image ended.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    void onResourceReady();

    /** errorDrawable may be null. */
    void onLoadFailed(Drawable errorDrawable);
}
