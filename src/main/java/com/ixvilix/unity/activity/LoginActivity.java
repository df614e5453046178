/*
 * Login screen with two account modes, BIP and supplier. Each mode keeps its own cached account,
 * password and show-password state, so switching modes restores that mode's input. On creation it
 * wires the views, may launch the privacy-policy screen, picks the mode from stored login-type
 * values, refills the saved account and renders the mode's labels. Login validates the input and
 * sends the account, the encrypted password and the mode name through HttpManager; on code 200 the
 * response handler stores the mode and account and opens MainActivity. Creation also closes the
 * IUniMP instances registered with the application.
 */
package com.ixvilix.unity.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.adapter.LoginInputAdapter;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.AES;
import com.ixvilix.unity.utils.ActivityHelper;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseActivity {

    /**
     * SharedPreferences keys for the last successful login type and account; USER_PASSWORD is only
     * read and removed in this class, never written.
     */
    public static final String USER_LOGINTYPE = "USER_LOGINTYPE";
    public static final String USER_ACCOUT = "USER_ACCOUT";
    public static final String USER_PASSWORD = "USER_PASSWORD";

    /**
     * POLICY_VERSION_KEY holds the current policy version; POLICY_VERSION_AGREE gets a copy of it
     * once the user agrees, and while it reads as "null" the policy screen is launched.
     */
    public static final String POLICY_VERSION_KEY = "POLICY_VERSION_KEY";
    public static final String POLICY_VERSION_AGREE = "POLICY_VERSION_AGREE";
    private Button login;
    private EditText userName;
    private EditText supplier_user_name;
    private EditText bip_user_name;
    private EditText password;
    private CheckBox showHideCb;
    private CheckBox deleteCb;
    private RelativeLayout act_switch_relativelayout;
    private RelativeLayout pwd_switch_relativelayout;
    private int firstPolicy;
    /**
     * Mode codes held in loginType and compared against the stored login-type values.
     */
    public static final int USER_TYPE_BIP = 1;
    public static final int USER_TYPE_THIRD_PART = 2;
    private int loginType;//当前登录类型
    private LinearLayout input_translate;
    private View supplierView, bipView;
    private ArrayList<View> mView;
    private LoginInputAdapter mLoginInputAdapter;
    private TextView bip_login_type_title;
    private TextView supplier_login_type_title;
    /**
     * Per-mode caches filled by the text watchers and emptied by the clear controls;
     * renderViewByLoginType copies the active mode's pair back into the inputs.
     */
    private String accountBip = "";
    private String accountThirdPart = "";
    private String passwordBip = "";
    private String passwordThirdPart = "";
    private boolean thirdPartPwdShow = false;//供应商密码是否显示；默认false(不显示)
    private boolean bipPartPwdShow = false;//BIP密码是否显示；默认false(不显示)
    boolean isFling = false;
    long startFlingTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();//初始化
        checkPolicy();//检查隐私政策、用户协议
        initData();//初始化数据

        // A stored USER_LOGINTYPE (anything but -1) overrides the mode chosen by initData. The
        // mode has to be final before the text is filled below, so the watcher files the account
        // under the right mode.
        if (SharedPreferencesHelper.getInstance().getIntValue(USER_LOGINTYPE) != -1) {
            this.loginType = SharedPreferencesHelper.getInstance().getIntValue(USER_LOGINTYPE);
        }

        // The helper's "null" string means no saved value. setText fires the account watcher,
        // which copies the text into the active mode's cache that rendering then reads back.
        if (!SharedPreferencesHelper.getInstance().getStringValue(USER_ACCOUT).equals("null")) {
            userName.setText(SharedPreferencesHelper.getInstance().getStringValue(USER_ACCOUT));
        }

        // Same "null" rule for the password; the password watcher caches the text for the active
        // mode.
        if (!SharedPreferencesHelper.getInstance().getStringValue(USER_PASSWORD).equals("null")) {
            password.setText(SharedPreferencesHelper.getInstance().getStringValue(USER_PASSWORD));
        }

        // 渲染视图
        renderViewByLoginType();

        // 延迟关闭其他页面
        if(getIntent() != null && getIntent().getBooleanExtra("needCloseOthers", false)){
            // Handler() is bound to this thread's looper; after 1000 ms ActivityHelper is asked to
            // close the activities other than this one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityHelper.getInstance().
                            closeAllOtherActivities(LoginActivity.this);
                }
            }, 1000);
        }

        // 打开传入的链接
        if(getIntent() != null && getIntent().getBooleanExtra("isSend", false)){
            // Only a non-empty sendUrl is opened, with empty strings for the other two arguments.
            if(!TextUtils.isEmpty(getIntent().getStringExtra("sendUrl"))){
                ActivityUtils.openWebView(this, getIntent().getStringExtra("sendUrl"), "", "");
            }
        }

        // Runs on every creation, so IUniMP instances still registered with the application are
        // closed whenever this screen is built.
        deleteProcessName();
    }

    private void restartApplication() {
        final Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * 渲染页面根据登录类型
     */
    private void renderViewByLoginType() {
        TextView tv_login_type_title = findViewById(R.id.login_type_title);
        Button tv_register = findViewById(R.id.register);
        String loginTypeTitle = "";
        String loginType = "";
        String inputHint = "";
        TextView tv_login_type = findViewById(R.id.login_type);
        ImageView iv_login_type_logo = findViewById(R.id.login_type_logo);
        // Restores the active mode's cached account and password and shows each clear control only
        // when its text is non-empty. The local loginType string is the caption of the switch
        // control, so it names the other mode: in BIP mode it reads "供应商账号登录".
        if (this.loginType == USER_TYPE_BIP) {
            // BIP登录
            userName.setInputType(InputType.TYPE_CLASS_TEXT);
            tv_register.setVisibility(View.GONE);
            // setText fires the watchers, which write the same value back into the cache.
            // Restoring showHideCb below fires its listener, which applies this mode's password
            // visibility.
            userName.setText(accountBip);
            password.setText(passwordBip);
            if (TextUtils.isEmpty(accountBip)) {
                this.act_switch_relativelayout.setVisibility(View.GONE);
            } else {
                this.act_switch_relativelayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(passwordBip)) {
                this.pwd_switch_relativelayout.setVisibility(View.GONE);
            } else {
                this.pwd_switch_relativelayout.setVisibility(View.VISIBLE);
            }

            // 显示隐藏密码设置
            showHideCb.setChecked(bipPartPwdShow);

            loginType = "供应商账号登录";
            loginTypeTitle = "BIP账号登录";
            inputHint = "请输入BIP账号";
            iv_login_type_logo.setImageResource(R.mipmap.third_part_logo);
        } else if (this.loginType == USER_TYPE_THIRD_PART) {
            // 供应商登录
            userName.setInputType(InputType.TYPE_CLASS_TEXT);
            // Each supplier render installs a new register listener in place of the previous one;
            // the BIP branch only hides the button.
            tv_register.setVisibility(View.VISIBLE);
            userName.setText(accountThirdPart);
            password.setText(passwordThirdPart);
            if (TextUtils.isEmpty(accountThirdPart)) {
                this.act_switch_relativelayout.setVisibility(View.GONE);
            } else {
                this.act_switch_relativelayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(passwordThirdPart)) {
                this.pwd_switch_relativelayout.setVisibility(View.GONE);
            } else {
                this.pwd_switch_relativelayout.setVisibility(View.VISIBLE);
            }

            // 显示隐藏密码设置
            showHideCb.setChecked(thirdPartPwdShow);

            tv_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 供应商注册
                    ActivityUtils.openWebView(LoginActivity.this,
                            "https://supplier-portal.example/gys-h5/#/pages/register/index", "", "");
                }
            });

            loginType = "BIP账号登录";
            loginTypeTitle = "供应商账号登录";
            inputHint = "请填写供应商手机号或账号";
            iv_login_type_logo.setImageResource(R.mipmap.bip_log);
        }
        tv_login_type.setText(loginType);
        tv_login_type_title.setText(loginTypeTitle);
        userName.setHint(inputHint);
    }

    private void initData() {
        int lastLoginUserType = SharedPreferencesHelper.getInstance().getIntValue(SharedPreferencesHelper.KEY_LAST_LOGIN_USER_TYPE);
        // Any stored value other than the two mode codes, including no value at all, falls back to
        // BIP.
        switch (lastLoginUserType){
            case USER_TYPE_BIP:
                // 默认BIP登录
                loginType = USER_TYPE_BIP;
                break;
            case USER_TYPE_THIRD_PART:
                // 默认供应商登录
                loginType = USER_TYPE_THIRD_PART;
                break;
            default:
                // 初始默认登录方式
                loginType = USER_TYPE_BIP;
                break;
        }
    }

    private void checkPolicy() {
        CheckBox policySwitch = findViewById(R.id.cb_read_policy_switch);
        String privacyPolicyAgree =
                SharedPreferencesHelper.getInstance().getStringValue(POLICY_VERSION_AGREE);
        // The launcher is registered only when no agreed version is stored.
        // registerForActivityResult must run before the activity is started, which is why onCreate
        // calls this directly.
        if (privacyPolicyAgree.equals("null")) {
            // 没阅读就弹框过来
            final ActivityResultLauncher<Intent> launcher =
                    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // 隐私政策页面返回
                int resultCode = result.getResultCode();
                // Any result code other than RESULT_CODE_AGREE unchecks the agreement box, so
                // checkParams blocks login until the user ticks it.
                if (resultCode != PrivacyPolicyActivity.RESULT_CODE_AGREE) {
                    // 隐私政策不通过
                    policySwitch.setChecked(false);
                } else {
                    // 记下同意的协议版本，下次启动不再弹出
                    SharedPreferencesHelper.getInstance().setStringValue(POLICY_VERSION_AGREE,
                            SharedPreferencesHelper.getInstance().getStringValue(POLICY_VERSION_KEY));
                }
            });

            // A nonzero noShow extra skips the screen; nothing is recorded, so the screen is
            // offered again on the next creation.
            int noShow = getIntent().getIntExtra("noShow", 0);
            if (noShow == 0) {
                launcher.launch(new Intent(this, PrivacyPolicyActivity.class));
            }
        }
    }

    private void initView() {
        login = findViewById(R.id.login);
        userName = findViewById(R.id.user_name);
        password = findViewById(R.id.password);
        showHideCb = findViewById(R.id.cb_show_pwd_switch);
        CheckBox agreeRuleCb = findViewById(R.id.cb_read_policy_switch);
        deleteCb = findViewById(R.id.cb_delete_account_switch);
        act_switch_relativelayout = findViewById(R.id.act_switch_relativelayout);
        pwd_switch_relativelayout = findViewById(R.id.pwd_switch_relativelayout);
        input_translate = findViewById(R.id.input_translate);

        // Sends the trimmed account, the trimmed password encrypted with AES.encrypt, and "bip" or
        // "supplier". The button stays unclickable until mResponseHandler re-enables it, which
        // blocks a second request while one is pending.
        findViewById(R.id.login).setOnClickListener(v -> {
            if (checkParams()) {
                String loginType = "";
                if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                    loginType = "bip";
                } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                    loginType = "supplier";
                }
                login.setClickable(false);
                HttpManager.getInstance().login(userName.getText().toString().trim(),
                        AES.encrypt(password.getText().toString().trim(), "YOUR_16_BYTE_KEY"),
                        loginType, mResponseHandler);
                showLoadingDialog();
            }
        });
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caches the trimmed account for whichever mode is active while typing, so
                // switching modes keeps each mode's entry; the clear control shows only for
                // non-blank text.
                if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                    accountBip = s.toString().trim();
                } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                    accountThirdPart = s.toString().trim();
                }

                if (TextUtils.isEmpty(s.toString().trim())) {
                    act_switch_relativelayout.setVisibility(View.GONE);
                } else {
                    act_switch_relativelayout.setVisibility(View.VISIBLE);
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password cache keeps the untrimmed text, while login and this visibility
                // check use a trimmed copy.
                if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                    passwordBip = s.toString();
                } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                    passwordThirdPart = s.toString();
                }
                if (TextUtils.isEmpty(s.toString().trim())) {
                    pwd_switch_relativelayout.setVisibility(View.GONE);
                } else {
                    pwd_switch_relativelayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 清除账号
        findViewById(R.id.act_switch_touch_area).setOnClickListener(v -> {
            // This area clears only when the delete box is checked; the close area below clears
            // whenever the clear control is visible.
            if (deleteCb.isChecked()) {
                userName.setText("");
                if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                    accountBip = "";
                } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                    accountThirdPart = "";
                }
            }
        });
        findViewById(R.id.act_switch_touch_close_area).setOnClickListener(v -> {
            if (act_switch_relativelayout.getVisibility() == View.VISIBLE) {
                userName.setText("");
                if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                    accountBip = "";
                } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                    accountThirdPart = "";
                }
            }
        });

        // 清除密码
        findViewById(R.id.pwd_switch_touch_close_area).setOnClickListener(v -> {
            // Clears the field and the active mode's cache; the watcher then hides the control
            // because the text is now blank.
            if (pwd_switch_relativelayout.getVisibility() == View.VISIBLE) {
                password.setText("");
                if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                    passwordBip = "";
                } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                    passwordThirdPart = "";
                }
            }
        });


        //切换登录类型
        findViewById(R.id.login_type).setOnClickListener(v -> {
            switchLoginType();
        });


        //用户协议
        findViewById(R.id.user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开用户协议
                ActivityUtils.openWebView(
                        LoginActivity.this,
                        "https://app-portal.example/h5-js/#/pages/privacy/index?type=0",
                        "用户协议",
                        null);
            }
        });

        //隐私政策
        findViewById(R.id.secret_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开隐私政策链接
                ActivityUtils.openWebView(
                        LoginActivity.this,
                        "https://app-portal.example/h5-js/#/pages/privacy/index?type=1",
                        "隐私政策",
                        null);
            }
        });


        //阅读并同意隐私政策切换
        findViewById(R.id.policy_switch_touch_area).setOnClickListener(v -> {
            agreeRuleCb.setChecked(!agreeRuleCb.isChecked());
        });

        //密码显示隐藏热区
        findViewById(R.id.pwd_switch_touch_area).setOnClickListener(v -> {
            // Stores the new visibility, the inverse of the box before toggling, for the active
            // mode. Toggling the box then fires the listener below, which changes the input type.
            if (LoginActivity.this.loginType == USER_TYPE_BIP) {
                bipPartPwdShow = !showHideCb.isChecked();
            } else if (LoginActivity.this.loginType == USER_TYPE_THIRD_PART) {
                thirdPartPwdShow = !showHideCb.isChecked();
            }
            showHideCb.setChecked(!showHideCb.isChecked());
        });

        //密码显示隐藏
        showHideCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching the variation between VISIBLE_PASSWORD and PASSWORD is what shows or masks
            // the characters; the class stays TYPE_CLASS_TEXT.
            if (isChecked) {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });


        findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转密码重置页面
                Intent intent = new Intent(LoginActivity.this, CordovaActivity.class);
                // Reads the int field loginType at click time, so the reset page follows the
                // current mode; any mode other than BIP gets the supplier page.
                intent.putExtra("url", loginType == USER_TYPE_BIP ?
                        "https://account-hub.example:8000/self-service/common/resetPassword?locale=zh_CN" :
                        "https://supplier-login.example/self-service/common/resetPassword");
                startActivity(intent);
            }
        });
    }

    /**
     * 切换登录访问UI
     */
    private void switchLoginType() {
        // Only the two known codes flip. The animation starts before rendering swaps the text, so
        // the new mode's content slides in.
        if (this.loginType == USER_TYPE_BIP) {
            this.loginType = USER_TYPE_THIRD_PART;
        } else if (this.loginType == USER_TYPE_THIRD_PART) {
            this.loginType = USER_TYPE_BIP;
        }
        animateInput(this.loginType);
        // 渲染视图
        renderViewByLoginType();
    }

    private void animateInput(int tag) {
        if (tag == USER_TYPE_BIP) {//BIP登录
            // TranslateAnimation offsets are in pixels: BIP input slides in from 500 px to the
            // right over 300 ms, and any other tag slides in from 500 px to the left.
            Animation animation = new TranslateAnimation(500, 0, 0, 0);
            animation.setDuration(300);
            input_translate.startAnimation(animation);
        } else {//供应商登录
            Animation animation = new TranslateAnimation(-500, 0, 0, 0);
            animation.setDuration(300);
            input_translate.startAnimation(animation);
        }
    }

    private void requestPermission() {
        List<String> needPermissionList = new ArrayList<>();
        needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Requests both storage permissions in one dialog with request code 1.
        ActivityCompat.requestPermissions(this,
                needPermissionList.toArray(new String[needPermissionList.size()]),
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        // Any single denial shows the toast. The request code is not checked, and an empty result
        // array counts as granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        if (!granted) {
            Toast.makeText(getApplicationContext(), "请开启存储访问权限", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkParams() {
        // Checks run in this order and stop at the first failure, each with its own toast: missing
        // views, blank account (message per mode), blank password, then the unchecked agreement
        // box.
        if (userName == null) {
            return false;
        }
        if (password == null) {
            return false;
        }
        if (TextUtils.isEmpty(userName.getText().toString().trim())) {
            if (this.loginType == USER_TYPE_BIP) {
                showToastHint("请填写BIP账号");
            } else if (this.loginType == USER_TYPE_THIRD_PART) {
                showToastHint("请填写供应商手机号或账号");
            }
            return false;
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            showToastHint("请填写密码");
            return false;
        }
        CheckBox agreeRuleCb = findViewById(R.id.cb_read_policy_switch);
        if (!agreeRuleCb.isChecked()) {
            showToastHint("请阅读并且同意《用户协议》及《隐私政策》");
            return false;
        }
        return true;
    }

    private void showToastHint(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private final ResponseHandler mResponseHandler = new ResponseHandler() {

        @Override
        public void onRequestFinished(final int responseCode, final String info) {
            // The result is marshalled onto the UI thread. Every outcome first dismisses the
            // loading dialog and makes login clickable again.
            runOnUiThread(() -> {
                dismissLoadingDialog();
                login.setClickable(true);
                // Every code other than 200 only shows the returned info text as a toast.
                if (responseCode == 8435) {
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                } else if (responseCode == 200) {//登录成功
                    // On 200 the mode and trimmed account are saved for the next start and any old
                    // USER_PASSWORD entry is removed. This screen finishes after MainActivity is
                    // started.
                    SharedPreferencesHelper.getInstance().setIntValue(USER_LOGINTYPE, loginType);
                    SharedPreferencesHelper.getInstance().setStringValue(USER_ACCOUT, userName.getText().toString().trim());
                    // 不保存密码（并清除旧版本保存的明文密码）
                    SharedPreferencesHelper.getInstance().removeValue(USER_PASSWORD);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (responseCode == 400) {//登录失败
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private void deleteProcessName() {
        UnityApplication application = (UnityApplication) UnityApplication.getInstance();
        Set<String> uniAppKeys = application.getUniAppKeys();
        Iterator<String> iterator = uniAppKeys.iterator();
        // Entries are removed through the iterator, which avoids a ConcurrentModificationException
        // during the loop; keys whose instance is null stay in the set.
        if (uniAppKeys.size() > 0) {
            while (iterator.hasNext()) {
                String key = iterator.next();
                IUniMP uniMP = application.getUniMP(key);
                if (uniMP != null) {
                    uniMP.closeUniMP();
                    iterator.remove();
                }
            }
        }
    }
}
