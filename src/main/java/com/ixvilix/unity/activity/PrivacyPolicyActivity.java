/*
 * Shows the privacy-policy summary with links to the privacy policy and service agreement pages,
 * and its two buttons return RESULT_CODE_AGREE or RESULT_CODE_DISAGREE. onCreate first renders
 * from cache or built-in text with initPrivacy(2), then queries the latest policy. A parsed reply
 * is cached and rendered again with initPrivacy(1). The intent extra POLICY_SHOW_TYPE picks the
 * mode: 1 shows only a close entry, any other value shows the agree/disagree buttons.
 */
package com.ixvilix.unity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvilix.unity.R;
import com.ixvilix.unity.method.ClickableMovementMethod;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.TimeUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends AppCompatActivity {

    public static final String POLICY_SHOW_TYPE = "policy_show_type";
    public static final int RESULT_CODE_DISAGREE = 7;
    public static final int RESULT_CODE_AGREE = 8;
    private TextView wv;
    private TextView wv1;
    private TextView policy_title;
    private TextView update_time;
    private TextView effective_date;
    private LinearLayout agreeLayout;
    private TextView poilcyFromUser;
    boolean isMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initView();
        // These are assigned before initPrivacy(2) writes to them, and initView must already have
        // set the header views that initData fills.
        wv = findViewById(R.id.wv);
        wv1 = findViewById(R.id.wv1);
        initPrivacy(2);
        HttpManager.getInstance().queryPolicy(null, new ResponseHandler() {
            @Override
            public void onRequestFinished(int flag, String result) {
                // A reply that is not JSON or lacks "id" throws JSONException and falls back to
                // the cached or built-in text.
                try {
                    JSONObject jo = new JSONObject(result);
                    String key = jo.getString("id");
                    SharedPreferencesHelper.getInstance().setStringValue(LoginActivity.POLICY_VERSION_KEY, key);
                    // Stored in two levels: the version key holds the policy id, and the id holds
                    // the full JSON, so initData can load the document for the current id.
                    SharedPreferencesHelper.getInstance().setStringValue(key, result);
                    runOnUiThread(() -> initPrivacy(1));
                } catch (JSONException e) {
                    runOnUiThread(() -> initPrivacy(2));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders the stored JSON for the policy id item: title, effective and update dates from
     * millisecond timestamps (a missing field gives 0, the epoch date), summary content and the
     * linked explanation. Any exception, such as nothing stored under the id, is printed and
     * leaves the views unchanged.
     */
    private void initData(String item) {
        // A stored key equal to the text "null" is treated as no cached policy.
        if (!item.equals("null")) {
            String data = SharedPreferencesHelper.getInstance().getStringValue(item);
            try {
                JSONObject jo = new JSONObject(data);
                policy_title.setText(jo.optString("title", ""));
                effective_date.setText("生效日期：" + TimeUtil.dateFormat(new Date(jo.optLong("effectiveDate")), "yyyy年MM月dd日"));
                update_time.setText("更新日期：" + TimeUtil.dateFormat(new Date(jo.optLong("updateTime")), "yyyy年MM月dd日"));
                String content = jo.optString("summaryContent", "");
                // Turns the two-character sequence backslash-n in the JSON text into real line
                // breaks.
                wv.setText(content.replace("\\n", "\n"));
                String explain = jo.optString("summaryExplain", "");
                SpannableStringBuilder builder = new SpannableStringBuilder(explain);
                // Links are added only when both bracketed titles appear. Each covers the last
                // occurrence, and the lengths 8 and 6 are the title lengths including the
                // brackets.
                if (explain.contains("《用户隐私政策》") && explain.contains("《服务协议》")) {
                    builder.setSpan(new ClickableSpan() {
                        //设置点击事件
                        @Override
                        public void onClick(View view) {
                            ActivityUtils.openWebView(PrivacyPolicyActivity.this
                                    , "https://app.example/h5-js/#/pages/privacy/index?type=1"
                                    , "隐私政策", null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.BLUE);
                        }
                    }, explain.lastIndexOf("《用户隐私政策》"), explain.lastIndexOf("《用户隐私政策》") + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builder.setSpan(new ClickableSpan() {
                        //设置点击事件
                        @Override
                        public void onClick(View view) {
                            ActivityUtils.openWebView(PrivacyPolicyActivity.this
                                    , "https://app.example/h5-js/#/pages/privacy/index?type=0"
                                    , "服务协议", null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.BLUE);
                        }
                    }, explain.lastIndexOf("《服务协议》"), explain.lastIndexOf("《服务协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                wv1.setText(builder);
                // The movement method lets the spans receive taps, while long clicks and plain
                // clicks on the TextView itself stay off.
                wv1.setMovementMethod(ClickableMovementMethod.getInstance());
                wv1.setLongClickable(false);
                wv1.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 1 renders the freshly fetched policy. Type 2 uses the cached one if any, else the
     * built-in text. Both types then wire the buttons, so the listeners are set again on every
     * call.
     */
    private void initPrivacy(int type) {
        String key = SharedPreferencesHelper.getInstance().getStringValue(LoginActivity.POLICY_VERSION_KEY);
        if (type == 1) {//查询到了最新的数据
            initData(key);
        } else if (type == 2) {
            if (!key.equals("null")) {//没查询到用本地的
                initData(key);
            } else {
                wv.setText("本政策仅适用于示例公司（或简称“我们”）的示例应用。 \n" +
                            "欢迎访问使用示例应用，在您使用我们的产品/服务时，我们可能收集和使用您的相关信息，请您务必仔细阅读《用户隐私政策》，了解我们对您个人信息的处理规则。 \n" +
                            "\n" +
                            "本政策将帮助您了解以下内容 \n" +
                            "\n" +
                            "1、本政策相关词语涵义 \n" +
                            "\n" +
                            "2、我们如何收集和使用您的个人信息 \n" +
                            "\n" +
                            "3、我们如何共享、转让、公开披露您的个人信息 \n" +
                            "\n" +
                            "4、我们如何保护您的个人信息 \n" +
                            "\n" +
                            "5、您的权利&nbsp;&nbsp; \n" +
                            "\n" +
                            "6、您的个人信息如何在全球范围转移 \n" +
                            "\n" +
                            "7、本政策如何更新 \n" +
                            "\n" +
                            "8、如何联系我们 \n" +
                            "\n");

                // Worked offsets: "如您同意" fills 0–3, so "《用户隐私政策》" spans 4–12, "和" sits at 12 and
                // "《服务协议》" spans 13–19. Editing this sentence requires moving the span bounds
                // below.
                SpannableStringBuilder builder = new SpannableStringBuilder("如您同意《用户隐私政策》和《服务协议》，请点击“同意”开始使用我们的产品和服务，我们将按照法律法规要求，采取严格的安全保护措施，尽全力保护您的个人信息安全！");
                builder.setSpan(new ClickableSpan() {
                    //设置点击事件
                    @Override
                    public void onClick(View view) {
                        ActivityUtils.openWebView(PrivacyPolicyActivity.this
                                , "https://app.example/h5-js/#/pages/privacy/index?type=1"
                                , "隐私政策", null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }
                }, 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setSpan(new ClickableSpan() {
                    //设置点击事件
                    @Override
                    public void onClick(View view) {
                        ActivityUtils.openWebView(PrivacyPolicyActivity.this
                                , "https://app.example/h5-js/#/pages/privacy/index?type=0"
                                , "服务协议", null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }
                }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                wv1.setText(builder);
                wv1.setMovementMethod(ClickableMovementMethod.getInstance());
                wv1.setLongClickable(false);
                wv1.setClickable(false);
            }
        }
        // Disagree and agree each set their result code before finishing. The close entry finishes
        // without setResult, so the caller receives RESULT_CANCELED.
        findViewById(R.id.disagree).setOnClickListener(view -> {
            setResult(RESULT_CODE_DISAGREE);
            finish();
        });

        findViewById(R.id.agree).setOnClickListener(view -> {
            setResult(RESULT_CODE_AGREE);
            finish();
        });

        findViewById(R.id.poilcy_from_user).setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Sets the header views and chooses the mode; a missing intent or extra defaults to consent
     * mode with agree/disagree shown.
     */
    private void initView() {
        poilcyFromUser = findViewById(R.id.poilcy_from_user);
        agreeLayout = findViewById(R.id.agree_layout);
        policy_title = findViewById(R.id.policy_title);
        update_time = findViewById(R.id.update_time);
        effective_date = findViewById(R.id.effective_date);
        Intent intent = getIntent();
        if (intent != null) {
            int typeVisibility = getIntent().getIntExtra(POLICY_SHOW_TYPE, 0);
            poilcyFromUser.setVisibility(typeVisibility == 1 ? View.VISIBLE : View.GONE);
            agreeLayout.setVisibility(typeVisibility == 1 ? View.GONE : View.VISIBLE);
        } else {
            poilcyFromUser.setVisibility(View.GONE);
            agreeLayout.setVisibility(View.VISIBLE);
        }

    }
}
