/*
 * Runs a hold-to-talk screen that records one spoken sentence through the Tencent Cloud
 * one-sentence recognizer and hands the text back to the caller. initView asks for record and
 * storage permissions and, once they pass, creates the recognizer with this activity as its
 * callback. Pressing the mic image starts recording and a pulsing scale animation, and lifting the
 * finger stops both. The recognizer reports back through didStartRecord, didStopRecord and
 * recognizeResult, which keep the recording and isDown flags in step and parse the JSON reply. A
 * non-empty result is returned as the audioString extra with RESULT_OK and the screen closes,
 * while an empty one leaves it open for another try.
 */
package com.ixvilix.unity.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvilix.unity.R;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizerAudioPathListener;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognitionActivity extends BaseActivity implements QCloudOneSentenceRecognizerListener {

    /**
     * Last recognized text with every "。" removed; it is what goes back to the caller in the
     * audioString extra.
     */
    private String audioString = "";
    /**
     * True between didStartRecord and didStopRecord; the finger-up handler, startAudio and
     * onDestroy only stop the recorder while it is set.
     */
    private boolean recording = false;
    private ImageView ivSpech;
    AnimatorSet animationSet;
    String[] permiss = new String[]{
    Manifest.permission.RECORD_AUDIO};
    @BindView(R.id.out_side)
    RelativeLayout out_side;
    @BindView(R.id.say_message)
    TextView say_message;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.scale)
    View scale;
    private boolean isTryAgain=false;
    /**
     * Set together with recording by the recorder callbacks; a press is ignored while it is true,
     * so a second ACTION_DOWN during a recording does not call startAudio again.
     */
    private boolean isDown=false;
    /**
     * Null until the permission check passes; the touch handler checks it before starting.
     */
    private QCloudOneSentenceRecognizer mRecognizer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        // Binding must follow setContentView, because the binder looks the views up in the
        // window's decor view; initView below then uses the bound status and scale views.
        ButterKnife.bind(this);
        onStatusBar();
        initData();
        initView();
    }

    protected void onStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).init();
    }

    protected void initData() {

    }

    protected void initView() {
        status.setText("准备识别");
         ivSpech=findViewById(R.id.iv_spech);
        // This local set, not the animationSet field, is the one the touch listener captures,
        // starts and stops. Both axes grow from 1x to 1.5x over 500 ms and repeat without end, so
        // the ring pulses until finger-up ends it.
        AnimatorSet animationSet = new AnimatorSet();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(scale, "scaleY", 1f, 1.5f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(scale, "scaleX", 1f, 1.5f);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        animationSet.playTogether(scaleX,scaleY);
        animationSet.setDuration(500);

        ScaleAnimation animation= new ScaleAnimation(1.0f, 1.5f, 1f, 1.4f);
        // Only passPermissons acts; the other two callbacks do nothing, so a denied request leaves
        // the screen with no recognizer and presses are ignored.
        PermissionsUtils.getInstance().chekPermissions("权限获取说明",
                "一体化App将在下载文件时,获取您的储存权限",
                this, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {

                // The recognizer is created only after the record-audio and storage permissions
                // pass. Until then a press does nothing.
                if (mRecognizer == null) {
                    mRecognizer = new QCloudOneSentenceRecognizer(SpeechRecognitionActivity.this, "YOUR_APP_ID",
                            "YOUR_SECRET_ID",
                            "YOUR_SECRET_KEY");
                    // Registering this activity as the callback routes the record start, record
                    // stop and result events to the methods below.
                    mRecognizer.setCallback(SpeechRecognitionActivity.this);
                }

            }

            @Override
            public void forbitPermissons() {

            }

            @Override
            public void refusePermissons() {
             }
        });

        // Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
        // ACTION_UP.
        ivSpech.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Skips the press when a recording is already under way or when the permission
                    // check has not yet created the recognizer.
                    if (!isDown && mRecognizer != null){
                        startAudio();

                        animationSet.start();
                        scale.setVisibility(View.VISIBLE);

                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The pulse stops and the ring is hidden on every finger-up, even when no
                    // recording was started.
                    animationSet.removeAllListeners();
                    animationSet.end();
                    animationSet.cancel();
                    scale.setVisibility(View.GONE);
                    // Only stops once didStartRecord has run; a finger lifted before recording
                    // began does not stop anything.
                    if (recording){
                        mRecognizer.stopRecognizeWithRecorder();
                    }
                }

                return true;

            }
        });

    }
    @OnClick({R.id.close_image, R.id.no_click,R.id.out_side})
    public void onViewClicked(View view) {
        // no_click is bound to this handler but has no case, so a click on it does nothing;
        // close_image and out_side both close the screen without setting a result.
        switch (view.getId()) {
            case R.id.close_image:
            case R.id.out_side:
                finish();
                break;

        }
    }

    /**
     * 开始录音
     */
    private void startAudio() {
        try {
            // When already recording, the call acts as a toggle and stops instead; the touch
            // handler only reaches it while isDown is false.
            if (recording) {
                mRecognizer.stopRecognizeWithRecorder();
            } else {
                // Parameters are set again on every start, so the hotword reinforcement on the
                // next line applies to each new recording.
                mRecognizer.setDefaultParams(0, 2, 1, 1, null, "16k_zh-PY");
                mRecognizer.getDefaultParams().setReinforceHotword(1);
                mRecognizer.recognizeWithRecorder();
                mRecognizer.setQCloudOneSentenceRecognizerAudioPathListener(new QCloudOneSentenceRecognizerAudioPathListener() {
                    @Override
                    public void callBackAudioPath(String audioPath) {

                    }
                });

            }
        } catch (Exception e) {
            // Any failure is only logged, and the screen stays as it is.
            e.printStackTrace();
            System.out.println("exception msg" + e.getMessage());
        } finally {
        }
    }
    /**
     * Hands the grant results to PermissionsUtils before passing them on to the base class.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void didStartRecord() {
        // Marks the recording as started, so further presses are ignored and finger-up stops the
        // recorder.
        isDown = true;
        recording = true;
        status.setText("识别中....");

    }

    @Override
    public void didStopRecord() {
        // Clears both flags so the next press can start a new recording; the status keeps saying
        // recognizing because the result has not arrived yet.
        isDown = false;
        recording = false;
        status.setText("识别中....");
    }

    @Override
    public void recognizeResult(QCloudOneSentenceRecognizer recognizer, String result, Exception e) {
        Log.e("recognizeResult", "thread id:" + Thread.currentThread().getId()
                + " name:" + Thread.currentThread().getName());
        // On an error the status says so; the activity result is left unchanged.
        if (e != null) {
            Log.e("recognizeResult", "result: " + result + "exception msg" + e + e.getLocalizedMessage());
            status.setText("识别失败，请重试");
        } else {

            Log.e("recognizeResult", "result: " + result);
            // The reply is parsed in two steps: Response is read with optString, which yields its
            // JSON text whether it is a nested object or a string, and parsed again to reach
            // Result. A reply without Response or Result changes nothing and the screen stays
            // open.
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("Response")){
                    JSONObject response=new JSONObject(jsonObject.optString("Response"));
                    if (response.has("Result")){
                        // Every "。" is removed, so "打开。" becomes "打开". The result is set before
                        // the empty check, so an empty string is still returned as RESULT_OK if
                        // the user then closes the screen.
                        audioString= response.optString("Result").replace("。","");
                        setResult(RESULT_OK,new Intent().putExtra("audioString",audioString));

                        say_message.setText(audioString);
                        status.setText("准备识别");
                        // An empty result shows the too-short message and restores the ready text
                        // 1000 ms later; any other result closes the screen so the caller receives
                        // it.
                        if (TextUtils.isEmpty(audioString)){
                            status.setText("您说话时间太短了!!");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    status.setText("准备识别");

                                }
                            },1000);
                        }else {
                           finish();
                        }

                    }


                }


            } catch (JSONException e1) {
                // Unparseable JSON closes the screen, carrying whatever result an earlier attempt
                // set, or none.
                e1.printStackTrace();
                finish();
            }
        }
    }
    /**
     * Shows a dialog whose positive button opens this app's details page in system settings, where
     * permissions can be granted by hand; the flags start that page in a new task, keep it out of
     * the back stack and out of the recent-apps list.
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("录音需要访问 “外部存储器”，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    @Override
    protected void onDestroy() {
        // The recognizer is stopped and its reference dropped only while a recording is running.
        if (recording) {
            mRecognizer.stopRecognizeWithRecorder();
            mRecognizer = null;
        }
        super.onDestroy();
    }

}
