/*
 * Runs the main screen, where one Cordova web view and the user-center fragment share the
 * main_connect container and switchPage decides which of them is visible. onCreate reads
 * config.xml for the two page URLs, builds the web view and shows tab 0. For a signed-in user it
 * then refreshes the stored launcher-ad list and sends the device binding, the agreed policy and
 * the two version queries. reloadPage, setMenuShow and showWaterMart can be called from any thread
 * because each posts its work to the UI thread. Activity and permission results are passed on to
 * the Cordova interface, and onDestroy ends the whole process once needKill is set.
 */
package com.ixvilix.unity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.fenterio.chcp.main.updater.UpdatesInstaller;
import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.AdInfo;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.fragment.UserCenterFragment;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;

import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

/**
 * 主页：底部三个页签。页签 0、1 是 Cordova web view 里的网页（0 为 config.xml 的启动页，
 * 1 为 config.xml 的 preference "SecondPageUrl"，没有则同启动页），页签 2 是个人中心。
 */
public class MainActivity extends BaseActivity {
    LinearLayout mainNav;
    FrameLayout main_connect;
    LinearLayout tab1;
    LinearLayout tab2;
    LinearLayout tab3;
    ImageView tabImage1;
    ImageView tabImage2;
    ImageView tabImage3;
    TextView tabText1;
    TextView tabText2;
    TextView tabText3;

    /**
     * Created in onCreate and kept so that activity results and permission results can be handed
     * back to the Cordova plugins.
     */
    CordovaInterfaceImpl cordovaInterface;
    CordovaWebView appView;
    /**
     * Index 0 is the home page and index 1 is the second page; switchPage reads it only for tabs 0
     * and 1, since tab 2 is the fragment.
     */
    private String[] pageUrls;
    private UserCenterFragment userCenterFragment;
    /**
     * Set on every switchPage call, so it also changes when reloadPage switches tabs.
     */
    private int currentIndex;
    /** web view 里当前载入的是哪个页签的页面 */
    private int loadedIndex = -1;
    /** 为 true 时，页面销毁即结束进程（用户按返回离开主页时） */
    private boolean needKill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered during onCreate, before the activity is started, as the Activity Result API
        // requires; the fragment uses this launcher to open the personal center.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 个人中心退出登录
            if (result.getResultCode() == PersonalCenterActivity.RESULT_CODE_LOGOUT) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        });
        userCenterFragment = new UserCenterFragment(launcher);

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        // When the preference is missing, the second URL falls back to the launch URL, so both web
        // tabs then load the same page.
        pageUrls = new String[]{parser.getLaunchUrl(), parser.getPreferences().getString("SecondPageUrl", parser.getLaunchUrl())};
        // 首页已热更新时，载入它发布的版本
        pageUrls[0] = UpdatesInstaller.releasedPage(this, "__CDV__homePage", pageUrls[0]);
        cordovaInterface = new CordovaInterfaceImpl(this);
        // The single web view serves both web tabs, and switching between them reloads it.
        appView = CordovaActivity.createWebView(this, cordovaInterface, parser);
        // The web view fills the container, and switchPage later adds the user-center fragment
        // into the same container on top of it.
        main_connect.addView(appView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // loadedIndex is still -1 at this point, so this call always loads the home page.
        switchPage(0, false);

        // A launch carrying isSend plus a non-empty sendUrl opens that URL in a separate web view
        // screen above the home page.
        if (getIntent().getBooleanExtra("isSend", false) && !TextUtils.isEmpty(getIntent().getStringExtra("sendUrl"))) {
            ActivityUtils.openWebView(this, getIntent().getStringExtra("sendUrl"), "", "");
        }

        // 会话开始：检查网页包和小程序包的更新（下载完成的包由 UpdatesInstaller 发布）
        UpdatesInstaller.start();
        // 启动页广告：取列表（设备类型 1、类型 1 启动页），存成启动页读的数组；已存的广告保留轮播位置和展示次数
        UserInfo user = UserHelper.getInstance().getUserInfo();
        // With no signed-in user, none of the server calls below are made.
        if (user != null) {
            HttpManager.getInstance().adInfoPage(user.getAccessToken(), 1, 1, (code, body) -> {
                if (code == 200) {
                    // Only the "data" field of the response body holds the ad array.
                    List<AdInfo> ads = ParseHelper.parseNodataAdInfo(JSON.parseObject(body).getString("data"));
                    // Refreshed ads keep the rotation state of the stored ad whose picture string
                    // matches. For example, a stored ad with picture P at isCurrent 1 and shown 2
                    // times passes 1 and 2 to the new P entry. New pictures keep the values they
                    // were parsed with, and stored ads missing from the refresh are dropped.
                    for (AdInfo old : ParseHelper.parseNodataAdInfo(SharedPreferencesHelper.getInstance().getStringValue(LauncherActivity.LAUNCHER_AD))) {
                        for (AdInfo ad : ads) {
                            if (ad.getPicture().equals(old.getPicture())) {
                                ad.setIsCurrent(old.getIsCurrent());
                                ad.setCurrentDisplayTimes(old.getCurrentDisplayTimes());
                            }
                        }
                    }
                    // The merged list replaces the stored one as a whole.
                    SharedPreferencesHelper.getInstance().setStringValue(LauncherActivity.LAUNCHER_AD, JSON.toJSONString(ads));
                }
            });
            // 绑定设备与用户（退出登录时解绑），上报已同意的隐私政策
            ResponseHandler logged = (code, body) -> Log.d("MainActivity", code + " " + body);
            HttpManager.getInstance().bindDevice(user.getAccessToken(), logged);
            String policyId = SharedPreferencesHelper.getInstance().getStringValue(LoginActivity.POLICY_VERSION_AGREE);
            // The report is skipped when the stored value is the text "null".
            if (!policyId.equals("null")) {
                HttpManager.getInstance().addPolicyRead(user.getAccessToken(), policyId, logged);
            }
            // No callbacks are passed, so these responses are not handled here.
            HttpManager.getInstance().getH5UpdateVersionInfo(user.getAccessToken(), null);
            HttpManager.getInstance().getUniUpdateVersionInfo(user.getAccessToken(), null);
        }
    }

    /**
     * Maps the three tab views to indices 0 to 2; any other view id is ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tab1:
                switchPage(0, false);
                break;
            case R.id.tab2:
                switchPage(1, false);
                break;
            case R.id.tab3:
                switchPage(2, false);
                break;
        }
    }

    /**
     * Index 2 hides the web view and shows the fragment, adding it on first use. Indices 0 and 1
     * hide the fragment and show the web view. The web view loads a page only when reload is true
     * or another tab's page is loaded. For example, 0 to 1 loads pageUrls[1] and 1 back to 0 loads
     * pageUrls[0] again, while 0 to 2 to 0 does not reload.
     */
    private void switchPage(int index, boolean reload) {
        currentIndex = index;
        tab1.setSelected(index == 0);
        tab2.setSelected(index == 1);
        tab3.setSelected(index == 2);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 2) {
            appView.getView().setVisibility(View.GONE);
            if (userCenterFragment.isAdded()) {
                transaction.show(userCenterFragment);
            } else {
                transaction.add(R.id.main_connect, userCenterFragment);
            }
        } else {
            if (userCenterFragment.isAdded()) {
                transaction.hide(userCenterFragment);
            }
            appView.getView().setVisibility(View.VISIBLE);
            if (reload || loadedIndex != index) {
                loadedIndex = index;
                appView.loadUrl(pageUrls[index]);
            }
        }
        // commitNow applies the transaction before returning, so isAdded is already correct on the
        // next switchPage call.
        transaction.commitNow();
    }

    /**
     * 切到第 index 个页签并重新载入它的页面
     */
    public void reloadPage(int index) {
        // Always reloads, even when that tab's page is already loaded.
        runOnUiThread(() -> switchPage(index, true));
    }

    /**
     * 底部菜单：0 隐藏，其他显示
     */
    public void setMenuShow(int isShow) {
        runOnUiThread(() -> mainNav.setVisibility(isShow == 0 ? View.GONE : View.VISIBLE));
    }

    /**
     * Hands watermark drawing to CordovaActivity on the UI thread, passing isShow, top and bottom
     * through unchanged.
     */
    public void showWaterMart(int isShow, int top, int bottom) {
        runOnUiThread(() -> CordovaActivity.drawWatermark(this, isShow, top, bottom));
    }

    /**
     * 当前页签序号（0..2）
     */
    public int getCurrentFragmet() {
        return currentIndex;
    }

    /**
     * Lets callers set or clear the process kill before this activity is destroyed.
     */
    public void setNeedKill(boolean needKill) {
        this.needKill = needKill;
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, so the onDestroy that follows ends the process.
        needKill = true;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A watermark camera result is handed to CordovaActivity first, and every result still
        // reaches the Cordova interface afterwards.
        if (requestCode == CordovaActivity.WATERMARK_CAMERA_REQUEST_CODE) {
            CordovaActivity.sendWatermarkPhoto(data);
        }
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the app's permission helper and the Cordova plugins see every permission result,
        // whatever its request code.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        try {
            // A JSONException from the plugins is only printed and does not stop this callback.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity itself, and the process is killed only
        // after super.onDestroy has run.
        appView.handleDestroy();
        super.onDestroy();
        if (needKill) {
            Process.killProcess(Process.myPid());
        }
    }
}
