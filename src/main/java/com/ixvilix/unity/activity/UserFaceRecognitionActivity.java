/*
 * Shows whether the current user has an enrolled face and displays the stored face image. It also
 * lets the user launch face capture or return the result to the caller. initData finds the user
 * account, signs a fresh nonce and asks the server whether that account has a face on record; when
 * it does, it fetches the face as Base64 and decodes it into the ImageView. Returning from the
 * capture screen with RESULT_OK reruns initData. isFaceRecognition carries the last server answer
 * into both the capture intent and the result sent back on exit.
 */
package com.ixvilix.unity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.common.logger.Log;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesOtherHelper;


import org.apache.commons.codec.digest.Md5Crypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFaceRecognitionActivity extends BaseActivity {

    @BindView(R.id.personal_back)
    ImageView personal_back;
    @BindView(R.id.user_face)
    ImageView user_face;
    @BindView(R.id.to_face)
    TextView to_face;

    /**
     * Set only from the server's result field, so it stays false until a reply arrives and
     * whenever a step fails before that field is read.
     */
    boolean isFaceRecognition = false;

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity is started.
     */
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_face_recognition);
        ButterKnife.bind(this);
        intentActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Reload the face state after the face capture screen returns
                        if (result.getResultCode() == RESULT_OK) {
                            initData();
                        }
                    }
                });
        initData();
    }

    private void initData() {
        showLoadingDialog();
        // Holds at most one account: the in-memory user's when present, otherwise the one parsed
        // from the saved user JSON.
        JSONArray userList = new JSONArray();
        if (UserHelper.getInstance().getUserInfo() != null) {
            userList.put(UserHelper.getInstance().getUserInfo().getUserAccount());
        } else {
            String result = SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
            // The saved value may be the literal text "null", which is treated the same as no
            // saved user.
            if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                userList.put(ParseHelper.parseUserInfo(result).getUserAccount());
            }
        }
        // A fresh nonce is made for each call and goes both into the request and into the
        // signature; apr1Crypt takes the nonce as its key and the second argument as salt.
        String nonce = JwtUtils.getUniquePsuedoID();
        // Request signature: apr1 hash of the nonce, URL-safe Base64 without padding (every API level)
        String sign = Base64.encodeToString(Md5Crypt.apr1Crypt(nonce, "YOUR_APP_SECRET").getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        if (sign != null) {
            // The two branches differ only in where the account for the image request comes from:
            // the in-memory user here, or the user parsed from preferences below.
            if (UserHelper.getInstance().getUserInfo() != null) {
                HttpManager.getInstance().getUserInformation(userList, nonce, "YOUR_APP_ID", sign, new ResponseHandler() {
                    @Override
                    public void onRequestFinished(int statusCode, String response) {
                        runOnUiThread(() -> {
                            // Non-200 replies close the dialog and show the raw response body in a
                            // toast.
                            if (statusCode == 200) {
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.has("data")) {
                                            // data must be a JSON array, and only its first
                                            // element is read; for example, data [{"result":true}]
                                            // sets isFaceRecognition to true.
                                            JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                            if (jsonArray.length() > 0) {
                                                JSONObject cardJson = (JSONObject) jsonArray.get(0);
                                                if (cardJson.has("result")) {
                                                    isFaceRecognition = cardJson.optBoolean("result", false);
                                                    if (isFaceRecognition) {
                                                        // Inside this handler, statusCode and response refer
                                                        // to the image reply and shadow the outer ones.
                                                        HttpManager.getInstance().getImage(UserHelper.getInstance().getUserInfo().getUserAccount(), new ResponseHandler() {
                                                            @Override
                                                            public void onRequestFinished(int statusCode, String response) {
                                                                // The dialog closes as soon as the image reply
                                                                // arrives, before parsing, so a malformed image
                                                                // reply still clears it.
                                                                dismissLoadingDialog();
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    if (jsonObject.has("data")) {
                                                                        // The image sits at data.data as a Base64 string.
                                                                        JSONObject jsonObject_data = new JSONObject(jsonObject.optString("data"));
                                                                        if (jsonObject_data.has("data")) {
                                                                            String userFace = jsonObject_data.optString("data");
                                                                            // The decoded bitmap is applied on the UI thread.
                                                                            runOnUiThread(() -> {
                                                                                user_face.setImageBitmap(base64ToBitmap(userFace));
                                                                            });
                                                                        }
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        dismissLoadingDialog();
                                                    }
                                                    // Runs right after the image request is sent, so the
                                                    // label changes before the image loads: "change
                                                    // face" when enrolled, "enroll face" otherwise.
                                                    to_face.setText(isFaceRecognition ? "更换人脸" : "录入人脸");
                                                } else {
                                                    dismissLoadingDialog();
                                                }
                                            } else {
                                                dismissLoadingDialog();
                                            }
                                        } else {
                                            dismissLoadingDialog();
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not JSON, or whose data is not an array,
                                        // ends here and still closes the dialog.
                                        e.printStackTrace();
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    dismissLoadingDialog();
                                }
                            } else {
                                dismissLoadingDialog();
                                toastCollectMessage(response);
                            }
                        });
                    }
                });
            } else {
                // With no in-memory user, the saved user is parsed to get the account for the
                // image request.
                String result = SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
                if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                    // info is captured by the image request below.
                    UserInfo info = ParseHelper.parseUserInfo(result);
                    HttpManager.getInstance().getUserInformation(userList, nonce, "YOUR_APP_ID", sign, new ResponseHandler() {
                        @Override
                        public void onRequestFinished(int statusCode, String response) {
                            runOnUiThread(() -> {
                                if (statusCode == 200) {
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.has("data")) {
                                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                                if (jsonArray.length() > 0) {
                                                    JSONObject cardJson = (JSONObject) jsonArray.get(0);
                                                    if (cardJson.has("result")) {
                                                        isFaceRecognition = cardJson.optBoolean("result", false);
                                                        if (isFaceRecognition) {
                                                            // Uses the account of the saved user parsed from
                                                            // preferences.
                                                            HttpManager.getInstance().getImage(info.getUserAccount(), new ResponseHandler() {
                                                                @Override
                                                                public void onRequestFinished(int statusCode, String response) {
                                                                    dismissLoadingDialog();
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(response);
                                                                        if (jsonObject.has("data")) {
                                                                            JSONObject jsonObject_data = new JSONObject(jsonObject.optString("data"));
                                                                            if (jsonObject_data.has("data")) {
                                                                                String userFace = jsonObject_data.optString("data");
                                                                                runOnUiThread(() -> {
                                                                                    user_face.setImageBitmap(base64ToBitmap(userFace));
                                                                                });
                                                                            }
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            dismissLoadingDialog();
                                                        }
                                                        to_face.setText(isFaceRecognition ? "更换人脸" : "录入人脸");
                                                    } else {
                                                        dismissLoadingDialog();
                                                    }
                                                } else {
                                                    dismissLoadingDialog();
                                                }
                                            } else {
                                                dismissLoadingDialog();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            dismissLoadingDialog();
                                        }
                                    } else {
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    dismissLoadingDialog();
                                    toastCollectMessage(response);
                                }
                            });
                        }
                    });
                } else {
                    // With no saved user either, no request is made and only the dialog is closed.
                    dismissLoadingDialog();
                }
            }
        }
    }

    @OnClick({R.id.personal_back, R.id.to_face})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.personal_back: {
                // The result for the caller holds userId when an account is known, varifyed as 1
                // or 0 from the last server answer, and score always 100.
                Intent intent = new Intent();
                if (UserHelper.getInstance().getUserInfo() != null) {
                    intent.putExtra("userId", UserHelper.getInstance().getUserInfo().getUserAccount());
                } else {
                    String result = SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
                    if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                        intent.putExtra("userId", ParseHelper.parseUserInfo(result).getUserAccount());
                    }
                }
                intent.putExtra("varifyed", isFaceRecognition ? 1 : 0);
                intent.putExtra("score", 100);
                // RESULT_OK is set whether or not a face is enrolled, so the caller tells the two
                // cases apart by varifyed.
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.to_face: {
                Intent intent = new Intent(this, FaceDetectorActivity.class);
                // The capture screen receives the current enrollment state.
                intent.putExtra("isFaceRecognition", isFaceRecognition);
                // The launcher's callback reruns initData only when the capture screen returns
                // RESULT_OK.
                intentActivityResultLauncher.launch(intent);
                break;
            }
        }
    }

    /**
     * Decodes Base64 image data and returns null when the bytes do not form an image. A landscape
     * image gets a 90 degree turn, so a 640x480 image comes back as 480x640, while 480x640 is
     * returned unchanged.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        Log.e("bitmapcc", bitmap.getWidth() + "/" + bitmap.getHeight());
        // Square images are not rotated, because the test is strictly greater than.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            return getRotateBitmap(bitmap, 90.0f);
        }
        return bitmap;
    }

    public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // createBitmap sizes the result to the rotated bounds, so a 90 degree turn swaps width and
        // height; false turns off filtering.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows message in a toast with a custom layout, centred on screen and offset by 12 and 20
     * pixels.
     */
    final void toastCollectMessage(String message) {
        LayoutInflater inflaterDl = getLayoutInflater();
        // Inflated without a parent because the toast takes the view as its own.
        View linearLayout = inflaterDl.inflate(R.layout.dialog_toast_message_new, null);
        TextView status = linearLayout.findViewById(R.id.status);
        status.setText(message);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setView(linearLayout);
        toast.show();
    }
}
