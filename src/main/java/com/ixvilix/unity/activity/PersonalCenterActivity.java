/*
 * Shows the personal-center screen with two separate one-entry menus that cannot scroll: one opens
 * a password-reset web page, the other asks for confirmation and then signs the user out. Sign-out
 * is a chain of steps. A device-unbind request finishes and sends a logout request.
 * mResponseHandler handles the logout reply, and on success logout clears the stored user and two
 * web storage channels, then finishes with RESULT_CODE_LOGOUT. ButterKnife binds the views in
 * onCreate before initMeun uses them, and the back view only finishes the screen.
 */
package com.ixvilix.unity.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.adapter.PersonalMeunAdapter;
import com.ixvilix.unity.bean.PersonalMeun;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.ClickUtils;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.StatusBarCompat;
import com.ixvilix.unity.utils.WebSharedPreferencesHelper;
import com.ixvilix.unity.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterActivity extends BaseActivity {

    /**
     * Passed to setResult when sign-out completes, so the starting activity can tell a logout
     * apart from a plain back press.
     */
    public static final int RESULT_CODE_LOGOUT = 7;
    @BindView(R.id.personal1_list)
    RecyclerView personal1List;
    @BindView(R.id.personal2_list)
    RecyclerView personal2List;
    PersonalMeunAdapter meun1Adapter;
    PersonalMeunAdapter meun2Adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // Must run before initMeun, which dereferences personal1List and personal2List.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.white));
        // Applies the translucent status-bar flag only on API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarCompat.changeFontColor(getWindow(), 0);
        initMeun();
    }

    /**
     * Each list holds a single entry, so the two actions render as separate groups; both adapters
     * share the same item layout.
     */
    private void initMeun() {
        List<PersonalMeun> meuns1 = new ArrayList<>();
        List<PersonalMeun> meuns2 = new ArrayList<>();

        meuns1.add(new PersonalMeun(getString(R.string.string_change_password)
                , 1
                , 1));
        meuns2.add(new PersonalMeun(getString(R.string.string_log_out)
                , 1
                , 1));
        meun1Adapter = new PersonalMeunAdapter(R.layout.item_user_personal_meun, meuns1);
        // Returning false from canScrollVertically stops the list from scrolling by itself, so it
        // sits as a fixed block in the page.
        personal1List.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        personal1List.setAdapter(meun1Adapter);
        meun2Adapter = new PersonalMeunAdapter(R.layout.item_user_personal_meun, meuns2);
        personal2List.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        meun1Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Position 0 is the only entry in this list, the password-reset item; the page
                // opens only when ClickUtils.isFastClick returns true.
                if (position == 0) {
                    if (ClickUtils.isFastClick()) {
                        ActivityUtils.openWebView(PersonalCenterActivity.this,
                                "https://sso.example/self-service/common/resetPassword",
                                null, null);
                    }
                }
            }
        });
        personal2List.setAdapter(meun2Adapter);
        // Any position in the second list starts sign-out; the dialog ignores outside touches and
        // the back key, so the user must pick confirm or cancel.
        meun2Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (ClickUtils.isFastClick()){
                    final CommonDialog mCommonDialog = new CommonDialog(PersonalCenterActivity.this, R.layout.dialog_alert_layout);
                    mCommonDialog.setCanceledOnTouchOutside(false);
                    mCommonDialog.setCancelable(false);
                    TextView dialog_tip = mCommonDialog.findViewById(R.id.dialog_tip);
                    mCommonDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()){
                                // The confirm dialog closes before the request starts, so it is
                                // gone before the loading dialog appears.
                                mCommonDialog.cancel();

                                // A JWT signed with the key held by JwtUtils authorizes unbinding
                                // this device for the account; user type 0 is sent as "BIP", any
                                // other type as "SUPPLIER".
                                String jwtToken = JwtUtils.getJwtToken(JwtUtils.proPrivateKey, "YOUR_APP_ID");
                                HttpManager.getInstance().unbindDevice(jwtToken,
                                        UserHelper.getInstance().getUserInfo().getUserAccount(),
                                        UserHelper.getInstance().getUserInfo().getUserType() == 0 ? "BIP" : "SUPPLIER",
                                        new ResponseHandler() {
                                    @Override
                                    public void onRequestFinished(int flag, String result) {
                                        HttpManager.getInstance().logout(UserHelper.getInstance().getUserInfo().getAccessToken(),
                                                mResponseHandler);
                                        PersonalCenterActivity.this.runOnUiThread(
                                                () -> showLoadingDialog());
                                    }
                                });

                            }
                        }
                    });
                    mCommonDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCommonDialog.cancel();
                        }
                    });
                    mCommonDialog.show();
                }
            }
        });
    }

    /**
     * The helper is a single shared instance, so init must select each channel before clearAll
     * wipes it. Reversing that order would clear whichever channel was selected last. Each
     * channel's cached entry is then dropped from the application's web map.
     */
    private void logout(){
        UserHelper.getInstance().logout();
        WebSharedPreferencesHelper.getInstance().init(PersonalCenterActivity.this, "__CDV__homePage");
        WebSharedPreferencesHelper.getInstance().clearAll();
        if (UnityApplication.getWebMap().containsKey("__CDV__homePage")) {
            UnityApplication.getWebMap().remove("__CDV__homePage");
        }
        WebSharedPreferencesHelper.getInstance().init(PersonalCenterActivity.this, "temp-channel");
        WebSharedPreferencesHelper.getInstance().clearAll();
        if (UnityApplication.getWebMap().containsKey("temp-channel")) {
            UnityApplication.getWebMap().remove("temp-channel");
        }
        // Closes the loading dialog opened after the unbind request.
        dismissLoadingDialog();
        setResult(RESULT_CODE_LOGOUT);
        finish();
    }

    /**
     * The loading dialog is dismissed for every reply. Only flag 200 completes the local sign-out;
     * every other flag shows result as a toast and leaves the user signed in.
     */
    private final ResponseHandler mResponseHandler = new ResponseHandler() {
        @Override
        public void onRequestFinished(int flag, String result) {
            PersonalCenterActivity.this.runOnUiThread(() -> {
                dismissLoadingDialog();
                if (flag == 8435){
                    Toast.makeText(PersonalCenterActivity.this.getApplicationContext()
                            , result
                            , Toast.LENGTH_SHORT).show();
                }else if (flag == 200){
                    logout();
                } else if (flag == 400) {
                    Toast.makeText(PersonalCenterActivity.this.getApplicationContext()
                            , result
                            , Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PersonalCenterActivity.this.getApplicationContext()
                            , result
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @OnClick(R.id.personal_back)
    public void onViewClicked(View view) {
        // personal_back is the only view routed here; it closes the screen without setting a
        // result.
        switch (view.getId()) {
            case R.id.personal_back:
                finish();
                break;
        }
    }
}
