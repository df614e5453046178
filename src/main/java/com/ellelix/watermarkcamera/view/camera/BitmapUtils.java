package com.ellelix.watermarkcamera.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Turns a picture of camera {@code cameraId} upright: rotated by the camera's mounting angle,
     * and mirrored for a front camera.
     */
    public static Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to {@code path}: JPEG when encodingType is 0, PNG otherwise.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality, int encodingType) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(encodingType == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the media scanner about the new file, so galleries show it.
     */
    public static void scanFile(String path, Context context, int encodingType) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                new String[]{encodingType == 0 ? "image/jpeg" : "image/png"}, null);
    }
}
