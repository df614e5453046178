// Stand-in for the image preview library (not served): one image handed to the preview.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    /** Where the thumbnail was on screen; may be null. */
    Rect getBounds();

    /** A video behind the image; may be null. */
    String getVideoUrl();
}
