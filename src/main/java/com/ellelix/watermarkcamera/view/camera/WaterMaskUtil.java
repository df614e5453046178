package com.ellelix.watermarkcamera.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class WaterMaskUtil {
    /**
     * Draws a view that is not on screen: measured at its own size, laid out, drawn to a bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Offsets are pixels from the photo's left and top edges. */
    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap watermark, int paddingLeft, int paddingTop) {
        return drawOn(src, watermark, paddingLeft, paddingTop);
    }

    /** Offsets are pixels from the photo's right and top edges. */
    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingTop) {
        return drawOn(src, watermark, src.getWidth() - watermark.getWidth() - paddingRight, paddingTop);
    }

    /** Offsets are pixels from the photo's right and bottom edges. */
    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingBottom) {
        return drawOn(src, watermark, src.getWidth() - watermark.getWidth() - paddingRight,
                src.getHeight() - watermark.getHeight() - paddingBottom);
    }

    /** Offsets are pixels from the photo's left and bottom edges. */
    public static Bitmap createWaterMaskLeftBottom(Context context, Bitmap src, Bitmap watermark, int paddingLeft, int paddingBottom) {
        return drawOn(src, watermark, paddingLeft, src.getHeight() - watermark.getHeight() - paddingBottom);
    }

    /** A copy of the photo with the watermark drawn at (left, top). */
    private static Bitmap drawOn(Bitmap src, Bitmap watermark, int left, int top) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(watermark, left, top, null);
        return result;
    }
}
