package com.ellelix.watermarkcamera.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

/**
 * Transparent layer over the preview that draws the touch-focus square while a focus runs.
 */
public class OverCameraView extends View {
    private static final int FOCUS_SIZE_DP = 70;
    private final Paint paint = new Paint();
    private Rect touchFocusRect;
    private boolean isFoucuing;

    public OverCameraView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the square around (x, y), asks the camera to meter and focus on that area when it
     * supports focus areas, and starts an auto focus reporting to {@code callback}.
     */
    public void setTouchFoucusRect(Camera camera, Camera.AutoFocusCallback callback, float x, float y) {
        int half = (int) (FOCUS_SIZE_DP / 2f * getResources().getDisplayMetrics().density);
        touchFocusRect = new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        setFoucuing(true);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            RectF area = new RectF(touchFocusRect);
            viewToCamera().mapRect(area);
            Rect cameraArea = new Rect(clamp(area.left), clamp(area.top), clamp(area.right), clamp(area.bottom));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(cameraArea, 1000)));
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        }
        camera.autoFocus(callback);
    }

    public void setFoucuing(boolean foucuing) {
        isFoucuing = foucuing;
        invalidate();
    }

    public void disDrawTouchFocusRect() {
        touchFocusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFoucuing && touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, paint);
        }
    }

    /**
     * This view's pixels to the camera's area coordinates (-1000..1000 over the sensor), with the
     * preview turned by camera 0's orientation as CameraPreview turns it.
     */
    private Matrix viewToCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        Matrix cameraToView = new Matrix();
        cameraToView.setScale(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        cameraToView.postRotate(info.orientation);
        cameraToView.postScale(getWidth() / 2000f, getHeight() / 2000f);
        cameraToView.postTranslate(getWidth() / 2f, getHeight() / 2f);
        Matrix viewToCamera = new Matrix();
        cameraToView.invert(viewToCamera);
        return viewToCamera;
    }

    private static int clamp(float value) {
        return (int) Math.max(-1000, Math.min(1000, value));
    }
}
