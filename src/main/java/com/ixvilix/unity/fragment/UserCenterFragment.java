/*
 * The fragment shows the signed-in user's name, account and round avatar above three non-scrolling
 * menu lists. The first list holds feedback, a custom-sort web page and cache clearing, the second
 * holds the privacy policy and the app version, and the third is empty. Cache clearing runs on a
 * worker thread and reports back through handler, which dismisses the loading dialog. Declining
 * the privacy policy (request 1024) sets off a chain: unbind the device, then a logout request
 * answered by mResponseHandler, then on code 200 a local logout that returns to LoginActivity.
 */
package com.ixvilix.unity.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.activity.BaseActivity;
import com.ixvilix.unity.activity.LoginActivity;
import com.ixvilix.unity.activity.PersonalCenterActivity;
import com.ixvilix.unity.activity.PrivacyPolicyActivity;
import com.ixvilix.unity.activity.SuggestionsActivity;
import com.ixvilix.unity.adapter.UserCenterMeunAdapter;
import com.ixvilix.unity.bean.UserCenterMeun;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.CacheDataUtils;
import com.ixvilix.unity.utils.ClickUtils;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.WebSharedPreferencesHelper;
import com.ixvilix.unity.view.CommonDialog;
import com.fenterio.chcp.main.model.SuggestMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts three non-scrolling menu lists and the user header. The launches of PersonalCenterActivity
 * and SuggestionsActivity go through launcher: the host's (one-argument constructor) or, when the
 * system recreates the fragment (no-argument constructor), its own, which signs out the same way.
 */
public class UserCenterFragment extends Fragment {

    /**
     * These views are null until ButterKnife.bind runs in onCreateView, so any method touching
     * them must run after that point.
     */
    @BindView(R.id.menu1_list)
    RecyclerView menu1List;
    @BindView(R.id.menu2_list)
    RecyclerView menu2List;
    @BindView(R.id.menu3_list)
    RecyclerView menu3List;
    @BindView(R.id.user_header_image)
    ImageView userHeaderImage;
    @BindView(R.id.user_nickname)
    TextView user_nickname;
    @BindView(R.id.user_name)
    TextView userName;
    /**
     * Each adapter holds the fixed item list of its menu, and a clicked item's position is what
     * the matching click switch branches on.
     */
    UserCenterMeunAdapter meun1Adapter;
    UserCenterMeunAdapter meun2Adapter;
    UserCenterMeunAdapter meun3Adapter;

    public ActivityResultLauncher<Intent> launcher;

    /**
     * Set in initMeun by casting the host, so the host must be a BaseActivity; the clear-cache
     * flow uses it to show and dismiss the loading dialog.
     */
    BaseActivity activity;

    /**
     * With this constructor the fragment registers nothing itself, and results from
     * PersonalCenterActivity and SuggestionsActivity go to whatever callback the host attached to
     * the launcher it passed in.
     */
    public UserCenterFragment(ActivityResultLauncher<Intent> launcher) {
        this.launcher = launcher;
    }

    public UserCenterFragment() {
        // Registering in the constructor satisfies the Activity Result API rule that registration
        // happen before the fragment is created, and this constructor is the one the system uses
        // when it recreates the fragment.
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == PersonalCenterActivity.RESULT_CODE_LOGOUT) {
                logout();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Binding must come before initMeun and initUserData because both write to the bound
        // views.
        ButterKnife.bind(this, view);
        initMeun();
        initUserData();
        return view;
    }

    // 通过网络请求菜单跳转地址数据
    private void meunJumpData(){
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onRequestFinished(int code, String response) {
                Log.d("kratos", response);
                getActivity().runOnUiThread(() -> {
                    List<SuggestMenuItem> suggestList = ParseHelper.parseSuggestMenu(response);
                    for (SuggestMenuItem item : suggestList) {
                        if (item.getName().equals("智慧验收投诉")){
                            if (ClickUtils.isFastClick()) {
                                ActivityUtils.openWebView(getActivity(), item.getMobileLink(), item.getName(),null);
                            }
                        }
                    }
                });
            }
        };
        HttpManager.getInstance().getSuggestMenu(UserHelper.getInstance().getUserInfo().getAccessToken(), responseHandler);
    }

    @OnClick({R.id.to_user, R.id.user_header_image, R.id.user_nickname})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.user_nickname:
                break;
            case R.id.user_header_image:
                break;
            // Going through launcher rather than startActivity is what lets a logout result from
            // PersonalCenterActivity reach the registered callback.
            case R.id.to_user:
                // The click proceeds only when ClickUtils.isFastClick() returns true, the same
                // gate that guards the menu clicks.
                if (ClickUtils.isFastClick()) {
                    launcher.launch(new Intent(getActivity(), PersonalCenterActivity.class));
                }
                break;
        }
    }

    /**
     * With no stored user the header views keep whatever the layout gives them.
     */
    private void initUserData() {
        UserInfo userInfo = UserHelper.getInstance().getUserInfo();
        if (userInfo != null) {
            user_nickname.setText(userInfo.getUserName());
            userName.setText(userInfo.getUserAccount());
            // An empty or null picture path falls back to the bundled header drawable, and both
            // sources are cropped to a circle.
            Glide.with(getActivity())
                    .load(TextUtils.isEmpty(userInfo.getPicPath()) ? getResources().getDrawable(R.mipmap.ic_icon_userheader) : userInfo.getPicPath())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(userHeaderImage);
        }
    }

    private void initMeun() {
        activity = (BaseActivity) getActivity();
        List<UserCenterMeun> meun1Data = new ArrayList<>();
        // List order decides the click switch below: index 0 is suggestions, 1 the custom-sort
        // page and 2 cache clearing, so reordering items means updating the cases too.
        meun1Data.add(new UserCenterMeun(getResources().getDrawable(R.mipmap.ic_icon_complaints), getString(R.string.string_complaints_suggestions), 1, 0));
        meun1Data.add(new UserCenterMeun(getResources().getDrawable(R.mipmap.ic_icon_complaints), "自定义用户排序", 1, 0));
        meun1Data.add(new UserCenterMeun(getResources().getDrawable(R.mipmap.ic_icon_clear), getString(R.string.string_clear_cache), 1, 1));
        meun1Adapter = new UserCenterMeunAdapter(R.layout.item_user_center_meun, meun1Data);
        // Vertical scrolling is turned off on each menu's layout manager, so the list never
        // scrolls on its own.
        menu1List.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止滑动
            }
        });
        menu1List.setAdapter(meun1Adapter);
        meun1Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The early return drops the click whenever isFastClick() returns false, for every
                // position.
                if (!ClickUtils.isFastClick()) {
                    return;
                }
                switch (position) {
                    case 0:
                        launcher.launch(new Intent(getActivity(), SuggestionsActivity.class));
                        break;
                    case 1:
                        ActivityUtils.openWebView(getActivity(),"https://portal.example/h5-js/#/pages/customSort/index","", "");
                        break;
                    case 2:
                        // The dialog cannot be dismissed by Back or an outside touch, so only the
                        // confirm and cancel buttons close it.
                        final CommonDialog mCommonDialog = new CommonDialog(getActivity(), R.layout.dialog_clean_cache_layout);
                        mCommonDialog.setCanceledOnTouchOutside(false);
                        mCommonDialog.setCancelable(false);
                        mCommonDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommonDialog.cancel();
                                // The loading dialog shown here stays up until the worker sends
                                // message 0 to handler.
                                activity.showLoadingDialog();
                                new Thread(new clearCache()).start();
                            }
                        });
                        mCommonDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommonDialog.cancel();
                            }
                        });
                        mCommonDialog.show();
                        break;
                }
            }
        });

        // The version name fills the value shown on the version row of the second menu.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (
                PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;

        List<UserCenterMeun> meun2Data = new ArrayList<>();
        meun2Data.add(new UserCenterMeun(getResources().getDrawable(R.mipmap.ic_icon_privacy), getString(R.string.string_privacy_policy), 1, 0));
        meun2Data.add(new UserCenterMeun(getResources().getDrawable(R.mipmap.ic_icon_version), getString(R.string.string_version), 0, 1, versionName));
        meun2Adapter = new UserCenterMeunAdapter(R.layout.item_user_center_meun, meun2Data);
        menu2List.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止滑动
            }
        });

        menu2List.setAdapter(meun2Adapter);
        meun2Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Position 0 is the privacy policy; position 1, the version row, has no click
                // action.
                switch (position) {
                    case 0:
                        ResponseHandler responseHandler = new ResponseHandler() {
                            @Override
                            public void onRequestFinished(int code, String response) {
                                try {
                                    // The response must be a JSON object with an "id" field; if it
                                    // is not, the JSONException is caught and no screen opens.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String privacyPolicyId = jsonObject.getString("id");
                                    // 记录当前隐私政策id
                                    SharedPreferencesHelper.getInstance().setStringValue(LoginActivity.POLICY_VERSION_KEY, privacyPolicyId);
                                    // 使用隐私政策id作为键缓存隐私政策数据
                                    SharedPreferencesHelper.getInstance().setStringValue(privacyPolicyId, response);
                                    // The response callback can arrive off the main thread, so the
                                    // launch moves to the UI thread (none once the user has left).
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(() -> {
                                        if (ClickUtils.isFastClick()) {
                                            // Request code 1024 is the value onActivityResult
                                            // matches to catch a disagreement with the policy.
                                            startActivityForResult(new Intent(getActivity(), PrivacyPolicyActivity.class).putExtra(PrivacyPolicyActivity.POLICY_SHOW_TYPE, 1), 1024);
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The policy is queried with a null token.
                        HttpManager.getInstance().queryPolicy(null, responseHandler);

                        break;
                    case 1:
                        break;
                }
            }
        });

        List<UserCenterMeun> meun3Data = new ArrayList<>();
        meun3Adapter = new UserCenterMeunAdapter(R.layout.item_user_center_meun, meun3Data);
        menu3List.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止滑动
            }
        });
        menu3List.setAdapter(meun3Adapter);
        meun3Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
            }
        });
    }

    // 清理缓存
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activity.dismissLoadingDialog();
                    Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
     *
     * @param directory directory
     */
    public boolean deleteAllFiles(String directory) {
        // Returns false when the path does not exist or is not a directory (listFiles gives null);
        // otherwise it returns true even if some deletions fail. Only direct children are removed,
        // and File.delete fails on non-empty subdirectories, so they stay.
        File directoryFile = new File(directory);
        if (!directoryFile.exists()) {
            return false;
        }
        File[] files = directoryFile.listFiles();
        if (files == null) return false;
        for (File file : files) {
            file.delete();
        }
        return true;
    }

    //清理缓存
    class clearCache implements Runnable {
        /**
         * Steps run in order: drop the saved login type, account and password; clear the app
         * cache; empty the "temp-channel" web store and its map entry; delete the files in the
         * documents folder; wait one second; then send message 0. The catch also sends message 0,
         * so the loading dialog is dismissed whether the run ends normally or with an Exception.
         */
        @Override
        public void run() {
            try {
                // 清空用户名和密码缓存
                SharedPreferencesHelper.getInstance().removeValue(LoginActivity.USER_LOGINTYPE);
                SharedPreferencesHelper.getInstance().removeValue(LoginActivity.USER_ACCOUT);
                SharedPreferencesHelper.getInstance().removeValue(LoginActivity.USER_PASSWORD);
                // 清理APP缓存
                CacheDataUtils.clearAllCache(getActivity());
                // init selects the "temp-channel" store, which is why it must come before
                // clearAll.
                WebSharedPreferencesHelper.getInstance().init(getActivity(), "temp-channel");
                WebSharedPreferencesHelper.getInstance().clearAll();
                // 删除内存中的目录表示
                if (UnityApplication.getWebMap().containsKey("temp-channel")) {
                    UnityApplication.getWebMap().remove("temp-channel");
                }
                // 清理存储上的文件
                String documentsDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/";
                deleteAllFiles(documentsDir);
                // The pause keeps the loading dialog on screen for at least one second before
                // completion is reported.
                Thread.sleep(1000);
                if (CacheDataUtils.getTotalCacheSize(getActivity()).startsWith("0")) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }

        }
    }

    //注销登录
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1024 with RESULT_CODE_DISAGREE does anything here: it unbinds the device,
        // and the unbind callback then sends the logout request.
        switch (requestCode) {
            case 1024:
                if (resultCode == PrivacyPolicyActivity.RESULT_CODE_DISAGREE) {
                    ResponseHandler responseHandler = new ResponseHandler() {
                        @Override
                        public void onRequestFinished(int code, String response) {
                            // Logout is requested whatever code the unbind returned; the loading
                            // dialog shown after it is dismissed by mResponseHandler.
                            HttpManager.getInstance().logout(UserHelper.getInstance().getUserInfo().getAccessToken(), mResponseHandler);
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(() -> {
                                ((BaseActivity) getActivity()).showLoadingDialog();
                            });
                        }
                    };
                    String token = JwtUtils.getJwtToken(JwtUtils.proPrivateKey,"YOUR_APP_ID");
                    // A user type of 0 is sent as "BIP" and any other value as "SUPPLIER".
                    HttpManager.getInstance().unbindDevice(token, UserHelper.getInstance().getUserInfo().getUserAccount(), UserHelper.getInstance().getUserInfo().getUserType() == 0 ? "BIP" : "SUPPLIER", responseHandler);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only code 200 logs the user out locally; any other code shows the response body as a toast.
     */
    private final ResponseHandler mResponseHandler = new ResponseHandler() {
        @Override
        public void onRequestFinished(int code, String response) {
            // The fragment may have left its activity by the time the response arrives, and then
            // the result is dropped.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                if (code == 8435) {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                } else if (code == 200) {
                    logout();
                } else if (code == 400) {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Clears the stored user, opens LoginActivity and finishes the host, so it needs the fragment
     * to still be attached.
     */
    private void logout() {
        UserHelper.getInstance().logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
