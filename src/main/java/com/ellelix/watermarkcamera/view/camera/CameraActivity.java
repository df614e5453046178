/*
 * Full-screen capture screen that shows a live back-camera preview under a watermark overlay,
 * takes one photo, and then either discards it and resumes the preview or writes it to DCIM/Camera
 * and stamps the watermark into the file. Callers start it through startWaterMarkCamera, which
 * asks for storage, camera and location permissions and passes the options as intent extras that
 * onCreate reads into fields. A location listener fills the time and address lines, and the
 * shutter stops it so the watermark keeps those values. After saving, a background thread decodes
 * the file, draws the watermark, overwrites the file and returns its path with RESULT_OK.
 */
package com.ellelix.watermarkcamera.view.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ellelix.watermarkcamera.R;
import com.ellelix.watermarkcamera.view.WaterMaskView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义相机
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra key for the saved file path in the result intent; getImageForBase64 reads the path
     * back from it.
     */
    public static final String KEY_IMAGE_PATH = "imagePath";
    private String      str_secondcum, str_firstcum, str_thridcum;
    private Button      mCancleButton;//取消
    private ImageView   mSaveButton, mCancleSaveButton, mPhotoButton, mFlashButton;
    private FrameLayout mPreviewLayout;
    private RelativeLayout mPhotoLayout, mConfirmLayout;
    private Camera         mCamera;
    /**
     * Created on the thread that runs the activity, so the focus timeout posted to it runs on the
     * UI thread and can touch views.
     */
    private Handler        mHandler    = new Handler();
    /**
     * isTakePhoto is true from the shutter tap until the shot is discarded; while it is set, a
     * second capture and touch-focus requests are blocked.
     */
    private boolean isFlashing, isTakePhoto;
    private OverCameraView mOverCameraView;
    /**
     * Raw bytes from the picture callback, which savePhoto writes unchanged to the file; reset to
     * null when the shot is discarded.
     */
    private byte[]         imageData;
    /**
     * True while a touch-focus attempt is pending; either the focus callback or the 3-second
     * timeout clears it.
     */
    private boolean isFoucing;
    private TextView secondcum, thridcum, firstcum;//水印内容
    /**
     * Static, which lets the static saveWaterMask read the size of the on-screen container.
     */
    private static FrameLayout camralFrameLayout;
    private ImageView watermarkbg;
    /**
     * Holds the latest focus timeout; the focus callback and onDestroy remove only this one.
     */
    private Runnable       mRunnable;
    private boolean        showTime, showLocation, showTitleexpandText;//开启水印显示的标识
    private String         expandTtile;
    private LinearLayout   line1, line2, line3;
    private Dialog         dialog;
    private WaterMarkCameraLister lister;
    /**
     * Defaults to 50 when the extra is absent and is passed to BitmapUtils.saveBitmap together
     * with the watermarked image.
     */
    private int quality;
    /**
     * Defaults to 50; initView uses it for the on-screen backdrop, and it is also passed to the
     * watermark view that is drawn into the saved file.
     */
    private int maskAlpha;
    private int encodingType;//图片压缩格式，0为jpg，1为png

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏设置
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camre_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        str_firstcum = getIntent().getStringExtra("str_firstcum");
        quality = getIntent().getIntExtra("quality", 50);
        maskAlpha = getIntent().getIntExtra("maskAlpha", 50);
        showTime = getIntent().getBooleanExtra("showTime", true);
        showLocation = getIntent().getBooleanExtra("showLocation", true);
        expandTtile = getIntent().getStringExtra("expandTtile");
        showTitleexpandText = getIntent().getBooleanExtra("showTitleexpandText", true);
        encodingType = getIntent().getIntExtra("encodingType", 0);
        // initView must run before setOnclickListener and getLocation, because both use the views
        // it looks up; it also needs the option fields read just above.
        initView();
        setOnclickListener();
        //绘制水印
        getLocation(CameraActivity.this);

    }

    /**
     * The dialog is built once and reused; its window is sized after show() by converting dp to
     * pixels with rounding, e.g. density 2.0 gives (int)(150*2+0.5) = 300 by (int)(170*2+0.5) =
     * 340 px.
     */
    public void showLoadingDialog() {
        float density = getResources().getDisplayMetrics().density;
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
            builder.setView(R.layout.dialog_ca_progressing);
            builder.setCancelable(false);
            dialog = builder.create();
        }
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (150 * density + 0.5f);
        layoutParams.height = (int) (170 * density + 0.5f);
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens camera id 0 on each resume and adds a new preview and focus overlay to the preview
        // layout; Camera.open throws if the camera cannot be opened.
        mCamera = Camera.open(0); // 尝试打开后置摄像头
        CameraPreview mCameraPreview = new CameraPreview(this, mCamera);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mCameraPreview);
        mPreviewLayout.addView(mOverCameraView);
    }

    /**
     * @param activity        当前的activity
     * @param requestCode     在跟activity中开启相机的返回标识，
     * @param quality         截图质量
     * @param maskAlpha       水印透明度
     * @param showTime        是否显示时间
     * @param showLocation    是否显示地址
     * @param expandTtile     第一行自定义内容
     * @param encodingType    图片压缩格式，0为jpg，1为png
     */
    public static void startWaterMarkCamera(final Activity activity, final int requestCode, final int quality, final int maskAlpha, boolean showTime, boolean showLocation, String expandTtile,boolean showTitleexpandText,int encodingType) {
        // Location permissions requested along with camera and storage; above Android 10,
        // background location is added as well.
        String[] PERMISSION_NeedS;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            PERMISSION_NeedS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            PERMISSION_NeedS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }

        // The camera screen starts only from onSuccess, with each option put into the intent as an
        // extra.
        PermissionUtils.applicationPermissions(activity, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                Intent intent = new Intent(activity, CameraActivity.class);
                intent.putExtra("quality", quality);
                intent.putExtra("maskAlpha", maskAlpha);
                intent.putExtra("showTime", showTime);
                intent.putExtra("showLocation", showLocation);
                intent.putExtra("expandTtile", expandTtile);
                intent.putExtra("showTitleexpandText", showTitleexpandText);
                intent.putExtra("encodingType", encodingType);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onFailed(Context context) {
                // The app settings page opens, with the caller's requestCode, only when the camera
                // group, the storage group and the location list are all permanently denied; the
                // toast shows on every denial.
                if (AndPermission.hasAlwaysDeniedPermission(context, Permission.Group.CAMERA)
                        && AndPermission.hasAlwaysDeniedPermission(context, Permission.Group.STORAGE) && AndPermission.hasAlwaysDeniedPermission(context, PERMISSION_NeedS)) {
                    AndPermission.with(context)
                            .runtime()
                            .setting()
                            .start(requestCode);
                }
                Toast.makeText(context, context.getString(R.string.permission_camra_storage), Toast.LENGTH_SHORT).show();
            }
        }, Permission.Group.STORAGE, Permission.Group.CAMERA, PERMISSION_NeedS);
    }


    private void setOnclickListener() {
        mCancleButton.setOnClickListener(this);
        mCancleSaveButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN starts a focus attempt, and only when none is pending. The flag is set
        // even when no focus is requested (no camera, or a shot is on screen); in that case only
        // the timeout clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFoucing) { // 如果正在对焦
                return super.onTouchEvent(event);
            }
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            if (mCamera != null && !isTakePhoto) { // 不加这个判断有可能会挂掉
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }
            // Each attempt posts a new 3-second timeout that gives up: it shows a toast, clears
            // the flag and removes the drawn focus rectangle.
            mRunnable = () -> {
                Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000); // 设置超时，超过3秒放弃聚焦，这个看自己的需求
        }
        return super.onTouchEvent(event);

    }

    /**
     * Ends a focus attempt whether or not it succeeded. It clears the flag and the rectangle and
     * removes the pending timeout so that its toast does not appear.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable); // 取消超时
        }
    };

    /**
     * Sets isTakePhoto before the asynchronous capture so that repeated shutter taps are ignored.
     * Only the JPEG callback is given; when it fires, the shutter bar is swapped for the confirm
     * bar, the bytes are kept for savePhoto, and the preview is stopped to freeze the shot.
     */
    private void takePhoto() {
        isTakePhoto = true;
        mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mPhotoLayout.setVisibility(View.GONE);
                mConfirmLayout.setVisibility(View.VISIBLE);
                AnimSpring.getInstance(mConfirmLayout).startRotateAnim(120.0f, 360);
                //获取相机原图片
                imageData = data;
                mCamera.stopPreview();
            }
        });
    }

    private void switchFlash() {
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120.0f, 360);
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Torch mode keeps the light on continuously, including during the preview, instead of
            // firing only at capture.
            parameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Exception ex) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses takePhoto: it shows the shutter bar again, restarts the preview that the picture
     * callback stopped, drops the captured bytes, and lets capture and touch focus run again.
     */
    private void cancleSavePhoto() {
        mPhotoLayout.setVisibility(View.VISIBLE);
        mConfirmLayout.setVisibility(View.GONE);
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120.0f, 360);
        mCamera.startPreview();
        imageData = null;
        isTakePhoto = false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancle_button) {
            finish();
        } else if (id == R.id.take_photo_button) {
            // Location updates stop before capture so that the time and address lines keep their
            // current values for the watermark.
            if (!isTakePhoto) {
                LocationManager.getInstance().stopLocation();
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.save_button) {
            savePhoto();
        } else if (id == R.id.cancle_save_button) {
            cancleSavePhoto();
            // After a discard, location starts again so that the time and address refresh for the
            // next shot.
            getLocation(CameraActivity.this);
        }
    }

    private void initView() {
        mCancleButton =  findViewById(R.id.cancle_button);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout =  findViewById(R.id.ll_photo_layout);
        mConfirmLayout = findViewById(R.id.ll_confirm_layout);
        mPhotoButton =  findViewById(R.id.take_photo_button);
        mCancleSaveButton = findViewById(R.id.cancle_save_button);
        mSaveButton =  findViewById(R.id.save_button);
        mFlashButton =  findViewById(R.id.flash_button);
        firstcum =  findViewById(R.id.firstcum);
        secondcum =  findViewById(R.id.secondcum);
        thridcum =  findViewById(R.id.thridcum);
        // The first watermark line shows expandTtile; the time and address lines keep the layout's
        // text until the first location fix.
        firstcum.setText(expandTtile);
        camralFrameLayout =  findViewById(R.id.camralFrameLayout);
        watermarkbg =  findViewById(R.id.watermarkbg);
        // Drawable alpha runs from 0 to 255, so the default 50 leaves the backdrop about a fifth
        // opaque.
        watermarkbg.getBackground().setAlpha(maskAlpha);
        line1 =  findViewById(R.id.line1);
        line2 =  findViewById(R.id.line2);
        line3 =  findViewById(R.id.line3);
        line1.setVisibility(showTitleexpandText ? View.VISIBLE : View.GONE);
        line2.setVisibility(showTime ? View.VISIBLE : View.GONE);
        line3.setVisibility(showLocation ? View.VISIBLE : View.GONE);
    }

    //保存
    private void savePhoto() {
        // fos also serves as the success signal. It is non-null in finally only when both the open
        // and the write succeeded: a failed open leaves it null, and the catch sets it to null.
        FileOutputStream fos = null;
        String pathStr = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM"
                + File.separator + "Camera";//存放照片的文件夹
        File fileFolder = new File(pathStr);//在SD卡上创建文件夹需要权限：<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
        // If the folder cannot be created, opening the file fails and the catch branch reports it.
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();//这里创建的是目录
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name has one-second precision, IMG_yyyyMMdd_HHmmss.jpg (.png for encodingType 1), so
        // two saves within the same second share one path.
        final String imagePath = fileFolder.getAbsolutePath() + File.separator + "IMG_" + format.format(new Date()) + (encodingType == 1 ? ".png" : ".jpg");
        File jpgFile = new File(imagePath);//创建文件
        try {
            fos = new FileOutputStream(jpgFile);
            fos.write(imageData);
        } catch (Exception e) {
            e.printStackTrace();
            // The photo was not written: the failure is shown and set as the result, the screen
            // stays open, and no watermark pass starts.
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_FIRST_USER);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                fos = null;
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    // The watermark pass and the result only start when the photo was written.
                    showLoadingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread. It decodes the file just written and passes
                            // it through BitmapUtils.setTakePicktrueOrientation with 0. It then
                            // draws the watermark at type 2 with the time and address from the
                            // last location fix, and overwrites the same path using the chosen
                            // quality and format.
                            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            Bitmap waterbitmap = saveWaterMask(CameraActivity.this, 2, BitmapUtils.setTakePicktrueOrientation(0, bitmap), expandTtile, str_secondcum, str_thridcum, maskAlpha, showTitleexpandText, showTime, showLocation);

                            BitmapUtils.saveBitmap(waterbitmap, imagePath, quality, encodingType);
                            BitmapUtils.scanFile(imagePath, CameraActivity.this, encodingType);
                            // setResult and finish are posted back to the UI thread; finishing
                            // leads to onDestroy, which dismisses the loading dialog.
                            runOnUiThread(() -> {
                                Intent intent = new Intent();
                                intent.putExtra(KEY_IMAGE_PATH, imagePath);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            });

                        }
                    }).start();
                }
            } catch (IOException e) {
                // The write succeeded but close failed, so the failure is set as the result and no
                // watermark pass runs.
                setResult(Activity.RESULT_FIRST_USER);
                e.printStackTrace();
            }
        }
    }


    //获取当前定位地址
    private void getLocation(Context context) {
        // Each fix with error code 0 overwrites the address and time fields and their labels; the
        // time recorded is when the fix arrives, not when the shutter is pressed. Until a first
        // successful fix both strings stay null, and saveWaterMask receives null.
        LocationManager.getInstance().startLocation(context, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Nonzero error codes are only logged, and the labels keep their previous
                    // text.
                    Log.e("测试定位", "" + aMapLocation.getErrorCode());
                    //定位成功回调信息，设置相关消息
                    if (aMapLocation.getErrorCode() == 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", 200);
                            JSONObject data = new JSONObject();
                            data.put("latitude", aMapLocation.getLatitude());
                            data.put("longitude", aMapLocation.getLongitude());
                            jsonObject.put("data", data.toString());
                            Log.e("测试定位", aMapLocation.getAddress());
                            str_thridcum = aMapLocation.getAddress();
                            thridcum.setText(str_thridcum);
                            str_secondcum = TimeUtil.dateFormat(new Date(System.currentTimeMillis()));
                            secondcum.setText(str_secondcum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog, which is still showing when the save thread finishes the
        // activity. It also stops location updates and drops any pending focus timeout so that it
        // cannot run after the screen is destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
        LocationManager.getInstance().stopLocation();
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * 绘制水印，type0为左上，1右上，2右下，3左下
     *
     * @param mContext              上下文
     * @param type                  水印类型
     * @param bitmap                原生照片
     * @param str_firstcum          拓展内容
     * @param str_secondcum         时间
     * @param str_thridcum          地址
     * @param light                 透明度
     * @param showTitleexpandText   是否显示拓展内容
     * @param time                  是否显示时间
     * @param location              是否显示地址
     * @return 加上水印后的图片，type无效时为null
     */
    private static Bitmap saveWaterMask(Context mContext, int type, Bitmap bitmap, String str_firstcum, String str_secondcum, String str_thridcum, int light, boolean showTitleexpandText, boolean time, boolean location) {
        // Builds an off-screen WaterMaskView with the given lines, alpha and line visibility,
        // renders it to a bitmap, and scales it to two thirds of the photo width at a 462:228
        // aspect ratio.
        WaterMaskView mWaterMaskView = new WaterMaskView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mWaterMaskView.setLayoutParams(layoutParams);
        mWaterMaskView.setStr_firstcum(str_firstcum);
        mWaterMaskView.setStr_secondcum(str_secondcum);
        mWaterMaskView.setStr_thridcum(str_thridcum);
        mWaterMaskView.setMaskAlpha(light);
        mWaterMaskView.setLineshow(showTitleexpandText, time, location);
        Bitmap bmp = WaterMaskUtil.convertViewToBitmap(mWaterMaskView);
        int bitmapBgW = bitmap.getWidth();//原始背景宽
        int bitmapBgH = bitmap.getHeight();//原始背景高
        int zoomW = camralFrameLayout.getWidth();//容器宽
        int zoomH = camralFrameLayout.getHeight();//容器高
        int ratio = zoomW / zoomH;//屏幕宽高比
        //根据图片的宽高比，求出水印的宽高
        //水印宽高
        int bitmapMaskW = bitmapBgW * 2 / 3;//原始背景比上水印矩形宽
        //水印宽/水印矩形宽的值 * 矩形高 = 水印图片高
        float bitmapMaskH = bitmapBgW * 2f / 3f / 462f * 228f;//按水印矩形462:228的宽高比，求出水印的高度
        // Example: a photo 3000 px wide gives a 2000 px wide mark, 3000*2/3/462*228 ≈ 987.0 → 987
        // px high. Only the photo width sets the size, so the mark keeps the same shape on any
        // photo.
        bmp = WaterMaskUtil.zoomBitmap(bmp, bitmapMaskW, (int) (bitmapMaskH));//重新设置下水印图的大小
        Bitmap b = null;
        // The only call shown, in savePhoto, passes 2, the bottom-right corner with offsets 20 and
        // 30; the other corners use zero offsets.
        switch (type) {
            case 0:
                b = WaterMaskUtil.createWaterMaskLeftTop(mContext, bitmap, bmp, 0, 0);
                break;
            case 1:
                b = WaterMaskUtil.createWaterMaskRightTop(mContext, bitmap, bmp, 0, 0);
                break;
            case 2:
                b = WaterMaskUtil.createWaterMaskRightBottom(mContext, bitmap, bmp, 20, 30);
                break;
            case 3:
                b = WaterMaskUtil.createWaterMaskLeftBottom(mContext, bitmap, bmp, 0, 0);
                break;
        }
        return b;
    }

    public String getImageForBase64(Intent data, Context context, int code) {
        // Handles only code 2005 with non-null data and returns an empty string otherwise or when
        // loading fails. It loads the bitmap from the path stored under KEY_IMAGE_PATH and
        // recompresses it at quality 100: JPEG when this instance's encodingType is 0, PNG
        // otherwise. It returns the bytes as Base64 without line breaks.
        if (code == 2005 && data != null) {
            try {
                Uri uri = Uri.fromFile(new File(data.getStringExtra(KEY_IMAGE_PATH)));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(encodingType == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                        100, baos);
                byte[] output = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
                return new String(output);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
