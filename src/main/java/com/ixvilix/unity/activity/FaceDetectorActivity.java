/*
 * Captures a face photo with the front camera and either checks it against the user's stored face
 * or enrolls it, returning the outcome as extras. The preview starts only once both the camera
 * permission is granted and the surface exists, whichever happens last, and the camera is released
 * when the surface goes away. A tap takes a picture, which is base64-encoded and sent through
 * HttpManager. The reply is handled on the UI thread by onSubmitted, which either finishes with a
 * result or re-enables the button for another shot. The user comes from UserHelper or, when
 * absent, from a shared preference.
 */
package com.ixvilix.unity.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.ixvilix.unity.utils.SharedPreferencesOtherHelper;

import java.io.IOException;

import org.apache.commons.codec.digest.Md5Crypt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸采集：前置摄像头预览，点按钮拍照。isAuth 为 true 时比对（varifyImage，得分不低于 checkScore
 * 为通过；未通过且 close 为 0 时留在本页重拍），否则录入/更换人脸（uploadImage）。
 * 返回 RESULT_OK，extra userId、varifyed（1 通过/已录入，0 未通过）、score。
 */
public class FaceDetectorActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Open camera, or null when none is open; startPreview opens it at most once and
     * surfaceDestroyed releases it.
     */
    private Camera camera;
    /**
     * Null before surfaceCreated and after surfaceDestroyed, which keeps startPreview from opening
     * the camera without a surface.
     */
    private SurfaceHolder holder;
    private Button takeButton;
    private boolean isAuth;
    private int checkScore;
    private int close;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAuth = getIntent().getBooleanExtra("isAuth", false);
        // Defaults to 0, so without the extra any score passes, even 0 from an unreadable reply.
        checkScore = getIntent().getIntExtra("checkScore", 0);
        // Defaults to 1: a failed check then finishes with varifyed 0 instead of asking for
        // another shot.
        close = getIntent().getIntExtra("close", 1);
        userInfo = UserHelper.getInstance().getUserInfo();
        if (userInfo == null) {
            // 小程序进程里没有内存中的用户，从共享的偏好文件读
            SharedPreferencesOtherHelper.getInstance().init(this);
            userInfo = ParseHelper.parseUserInfo(SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY"));
        }

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        takeButton = new Button(this);
        takeButton.setText(isAuth ? "人脸验证" : getIntent().getBooleanExtra("isFaceRecognition", false) ? "更换人脸" : "录入人脸");
        takeButton.setOnClickListener(v -> takePicture());
        root.addView(takeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您采集人脸时,获取您的相机权限", this, new String[]{Manifest.permission.CAMERA}, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                startPreview();
            }

            @Override
            public void forbitPermissons() {
                finish();
            }

            @Override
            public void refusePermissons() {
                finish();
            }
        });
    }

    /**
     * 有相机权限且预览面已建好时打开前置摄像头（没有则用第一个）开始预览
     */
    private void startPreview() {
        if (camera != null || holder == null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Keeps the last front camera found; with none, camera id 0 is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Disabled until the reply arrives so a second tap cannot start another capture; retake
        // enables it again.
        takeButton.setEnabled(false);
        // The JPEG callback's bytes are sent as a single unwrapped base64 string.
        camera.takePicture(null, null, (data, c) -> submit(Base64.encodeToString(data, Base64.NO_WRAP)));
    }

    /**
     * 上传照片（base64 的 JPEG）：比对或录入
     */
    private void submit(String image) {
        showLoadingDialog();
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onRequestFinished(int code, String response) {
                // The handler may run off the main thread, so the dialog and views are handled
                // through runOnUiThread.
                runOnUiThread(() -> onSubmitted(code, response));
            }
        };
        if (isAuth) {
            String nonce = JwtUtils.getUniquePsuedoID();
            // sign is the APR1 crypt of the nonce, encoded as URL-safe base64 with no padding or
            // line breaks.
            String sign = Base64.encodeToString(Md5Crypt.apr1Crypt(nonce, "YOUR_APP_SECRET").getBytes(),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            HttpManager.getInstance().varifyImage(userInfo.getUserAccount(), nonce, "YOUR_APP_ID", image, sign, handler);
        } else {
            HttpManager.getInstance().uploadImage(userInfo.getUserAccount(), userInfo.getUserName(), image, handler);
        }
    }

    private void onSubmitted(int code, String response) {
        dismissLoadingDialog();
        // Any non-200 code shows the response text as a toast and lets the user shoot again.
        if (code != 200) {
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
            retake();
            return;
        }
        // Enrollment skips the check below, so it always reports score 100 and varifyed 1.
        int score = 100;
        int varifyed = 1;
        if (isAuth) {
            // 比对结果 {"data":{"score":得分}}
            try {
                JSONObject data = new JSONObject(response).optJSONObject("data");
                // A missing data object, a missing score or an unparsable reply all count as score
                // 0.
                score = data == null ? 0 : data.optInt("score", 0);
            } catch (JSONException e) {
                score = 0;
            }
            // Example: checkScore 80 and score 75 give varifyed 0; with close 0 the user retakes,
            // otherwise the activity returns that 0.
            varifyed = score >= checkScore ? 1 : 0;
            if (varifyed == 0 && close == 0) {
                Toast.makeText(this, "人脸验证未通过，请重试", Toast.LENGTH_SHORT).show();
                retake();
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("userId", userInfo.getUserAccount());
        intent.putExtra("varifyed", varifyed);
        intent.putExtra("score", score);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void retake() {
        takeButton.setEnabled(true);
        if (camera != null) {
            // Taking a picture stops the preview, so it is restarted for the next shot.
            camera.startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // Opens the camera now if permission is already granted; otherwise the permission callback
        // starts the preview later.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null) {
            // Stops and releases the camera while the surface is gone; the next surfaceCreated
            // reopens it.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
