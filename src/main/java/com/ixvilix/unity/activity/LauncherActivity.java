/*
 * Shows the launch screen: a cached advertisement with a skip countdown, then after three seconds
 * or a tap it routes the user to the login or main screen. onCreate shows an ad from the JSON list
 * stored under LAUNCHER_AD, schedules a delayed runnable that calls initUserInfo, reports a token
 * through HttpManager and starts the countdown. showAd picks the entry flagged as current, checks
 * its time window and display limit, shows it, and writes the list back with the flag moved on, so
 * the next launch shows the following entry. initUserInfo chooses the destination from stored user
 * info and passes isSend and sendUrl along to it.
 */
package com.ixvilix.unity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.AdInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.ClickUtils;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.UniHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 启动页
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Preference key holding the ad list as a JSON array; showAd reads it, rewrites it and in some
     * branches clears it.
     */
    public static final String LAUNCHER_AD = "LAUNCHER_AD";
    public static final String LAUNCHER_CURRENT = "LAUNCHER_CURRENT";
    /**
     * Created in onCreate and nulled in onDestroy; it carries the delayed runnable, which the tap
     * handlers remove before they navigate themselves.
     */
    private Handler mHandler;
    private ImageView launcheriamge;
    CountDownTimer adCountDownTimer;
    /**
     * Index of the ad being handled in showAd; -1 means no entry flagged as current has been found
     * yet.
     */
    int itemCurrent = -1;
    /**
     * Posted with a 3000 ms delay as the automatic exit from the launch screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initUserInfo();
        }
    };
    /**
     * Forwarded as intent extras by initUserInfo; only an ad whose jump mode is 4 sets it to true.
     */
    private boolean isSend = false;
    private String sendUrl = "";
    private TextView ad_text;
    /**
     * Set by the skip label so that repeated taps start navigation only once.
     */
    private boolean leaving = false;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while the launch screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);
        launcheriamge = findViewById(R.id.launcheriamge);
        ad_text = findViewById(R.id.ad_text2);
        //广告
        showAd();
        // showAd runs before this assignment, which works because its mode 4 listener reads
        // mHandler only when tapped, after onCreate has finished.
        mHandler = new Handler();
        // Exits automatically after 3000 ms unless a tap removes this callback first.
        mHandler.postDelayed(runnable, 3000);
        // The token is built from a JwtUtils key and a fixed string and sent with no callback, so
        // the launch flow does not wait for the result.
        String jwtToken = JwtUtils.getJwtToken(JwtUtils.proPrivateKey, "bgyApp");
        HttpManager.getInstance().reported(jwtToken, null);

        //广告倒计时
        initAdvertisingTime(3);
    }

    /**
     * Wires the skip label and starts its countdown; the timer only updates the label, while
     * leaving is done by the delayed runnable or a tap.
     */
    private void initAdvertisingTime(int advertisingTime) {
        ad_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when ClickUtils.isFastClick returns true is the pending runnable removed
                // and navigation started.
                if (ClickUtils.isFastClick()) {
                    mHandler.removeCallbacks(runnable);
                    if (!leaving) {
                        leaving = true;
                        initUserInfo();                }
                }
            }
        });


        // Total length is (advertisingTime + 1) seconds, so 3 gives 4000 ms with a tick every 1000
        // ms.
        adCountDownTimer = new CountDownTimer((advertisingTime + 1) * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2999 ms remaining reads "2s｜跳过".
                ad_text.setText(millisUntilFinished / 1000 + "s｜跳过");

            }

            // Nothing happens when the countdown ends; navigation is driven by the handler
            // runnable.
            @Override
            public void onFinish() {

            }

        };
        adCountDownTimer.start();
    }

    /**
     * Picks and shows one cached ad and advances the rotation; when the chosen entry can't be
     * shown it moves the current flag, saves the list and calls itself to try the next entry.
     */
    private void showAd() {

        // The stored value is compared with the literal string "null"; any other value is parsed
        // as the ad list.
        if (!SharedPreferencesHelper.getInstance().getStringValue(LAUNCHER_AD).equals("null")) {

            List<AdInfo> mAdInfosCache = ParseHelper.parseNodataAdInfo(SharedPreferencesHelper.getInstance().getStringValue(LAUNCHER_AD));

            // An empty list shows nothing and leaves the stored value unchanged.
            if (mAdInfosCache.size() > 0) {

                // Takes the first entry whose isCurrent is 1; any later flagged entries are
                // ignored.
                for (int i = 0; i < mAdInfosCache.size(); i++) {

                    if (mAdInfosCache.get(i).getIsCurrent() == 1) {

                        itemCurrent = i;
                        break;
                    }

                }
                if (itemCurrent > -1) {
                    Long now = System.currentTimeMillis();
                    Long startTime = mAdInfosCache.get(itemCurrent).getStartTime();
                    Long endTime = mAdInfosCache.get(itemCurrent).getEndTime();
                    // Both bounds are inclusive: an ad whose endTime equals now still shows.
                    boolean started = now >= startTime;
                    boolean notEnded = now <= endTime;
                    if (started && notEnded) {
                        // Shows only while the count is below displayTimes. With displayTimes 3
                        // and a count starting at 0, counts 0 through 2 pass. A displayTimes of 0
                        // means no limit; its count is never incremented below.
                        if (mAdInfosCache.get(itemCurrent).getDisplayTimes() == 0 || mAdInfosCache.get(itemCurrent).getDisplayTimes() > mAdInfosCache.get(itemCurrent).getCurrentDisplayTimes()) {


                            ad_text.setVisibility(View.VISIBLE);
                            Glide
                                    .with(this)
                                    .load(mAdInfosCache.get(itemCurrent).getPicture())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(launcheriamge);
                            // Moves the current flag to the following entry, wrapping to index 0,
                            // so the next launch shows that one; with three entries, showing index
                            // 2 flags index 0.
                            for (int j = 0; j < mAdInfosCache.size(); j++) {
                                mAdInfosCache.get(j).setIsCurrent(0);
                            }
                            if (itemCurrent + 1 < mAdInfosCache.size()) {
                                mAdInfosCache.get(itemCurrent + 1).setIsCurrent(1);
                            } else {
                                mAdInfosCache.get(0).setIsCurrent(1);

                            }
                            // Only limited ads count their displays; this count is what the limit
                            // check compares against on later launches.
                            if (!(mAdInfosCache.get(itemCurrent).getDisplayTimes() == 0)) {
                                mAdInfosCache.get(itemCurrent).setCurrentDisplayTimes(mAdInfosCache.get(itemCurrent).getCurrentDisplayTimes() + 1);
                            }

                            // The listener uses the list captured here, so it acts on the ad just
                            // shown even though the saved copy has the flag moved on.
                            launcheriamge.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ClickUtils.isFastClick()) {
                                        // Jump modes: 1 opens the uni app with empty arguments, 2
                                        // and 5 open the ad link in a web view, 3 does nothing, 4
                                        // leaves the launch screen carrying the link.
                                        if (mAdInfosCache.get(itemCurrent).getJumpMode() == 1) {

                                            UniHelper.openUniApp(LauncherActivity.this, "", new JSONObject(), "");

                                        } else if (mAdInfosCache.get(itemCurrent).getJumpMode() == 2) {
                                            ActivityUtils.openWebView(LauncherActivity.this, mAdInfosCache.get(itemCurrent).getLink(), "", "");
                                        } else if (mAdInfosCache.get(itemCurrent).getJumpMode() == 3) {
                                            // 无操作

                                        } else if (mAdInfosCache.get(itemCurrent).getJumpMode() == 4) {
                                            // 跳过倒计时，带链接进入下一页
                                            mHandler.removeCallbacks(runnable);
                                            // initUserInfo reads these two fields and puts them on
                                            // the next screen's intent.
                                            isSend = true;
                                            sendUrl = mAdInfosCache.get(itemCurrent).getLink();
                                            initUserInfo();
                                        } else if (mAdInfosCache.get(itemCurrent).getJumpMode() == 5) {
                                            ActivityUtils.openWebView(LauncherActivity.this, mAdInfosCache.get(itemCurrent).getLink(), "", "");
                                        }
                                    }
                                }
                            });


                            // Persists the moved flag and the raised count so the rotation
                            // continues across launches.
                            SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, JSON.toJSONString(mAdInfosCache));

                        } else {


                            // Display limit reached: advance to the next entry and retry with it.
                            itemCurrent++;
                            if (itemCurrent < mAdInfosCache.size()) {


                                for (int j = 0; j < mAdInfosCache.size(); j++) {
                                    mAdInfosCache.get(j).setIsCurrent(0);
                                }
                                mAdInfosCache.get(itemCurrent).setIsCurrent(1);
                                SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, JSON.toJSONString(mAdInfosCache));
                                showAd();


                            } else if (itemCurrent == mAdInfosCache.size()) {

                                // Past the last entry, the stored list is cleared before the
                                // retry.
                                itemCurrent = 0;
                                SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, null);
                                showAd();


                            } else {
                                itemCurrent = 0;
                                for (int j = 0; j < mAdInfosCache.size(); j++) {
                                    mAdInfosCache.get(j).setIsCurrent(0);
                                }
                                mAdInfosCache.get(itemCurrent).setIsCurrent(1);
                                SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, JSON.toJSONString(mAdInfosCache));
                                showAd();

                            }


                        }


                    } else {


                        // Outside the inclusive start/end window (epoch millis): move the cursor
                        // to the next entry and retry; past the last entry the cache is cleared and
                        // the rotation ends, as for used-up entries above.
                        itemCurrent++;
                        if (itemCurrent < mAdInfosCache.size()) {
                            for (int j = 0; j < mAdInfosCache.size(); j++) {
                                mAdInfosCache.get(j).setIsCurrent(0);
                            }
                            mAdInfosCache.get(itemCurrent).setIsCurrent(1);
                            SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, JSON.toJSONString(mAdInfosCache));
                            showAd();

                        } else {
                            itemCurrent = 0;
                            for (int j = 0; j < mAdInfosCache.size(); j++) {
                                mAdInfosCache.get(j).setIsCurrent(0);
                            }
                            mAdInfosCache.get(itemCurrent).setIsCurrent(1);
                            SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, null);
                            showAd();

                        }


                    }
                } else {

                    // No entry is flagged as current: flag the first one, save, and retry so the
                    // next call finds index 0.
                    itemCurrent = 0;
                    for (int j = 0; j < mAdInfosCache.size(); j++) {
                        mAdInfosCache.get(j).setIsCurrent(0);
                    }
                    mAdInfosCache.get(itemCurrent).setIsCurrent(1);
                    SharedPreferencesHelper.getInstance().setStringValue(LAUNCHER_AD, JSON.toJSONString(mAdInfosCache));
                    showAd();

                }


            }
        }


    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Loads the stored user info into UserHelper, then opens MainActivity when it holds a
     * non-empty access token and LoginActivity otherwise; each path passes isSend and sendUrl and
     * finishes this activity.
     */
    private void initUserInfo() {
        String userInfoJsonStr = SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
        // The parse result is saved even when the stored value is "null"; the branches below check
        // both the raw string and the parsed object.
        UserHelper.getInstance().saveUserInfo(ParseHelper.parseUserInfo(userInfoJsonStr));
        if ("null".equals(userInfoJsonStr)) {
            Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
            intent.putExtra("isSend", isSend);
            intent.putExtra("sendUrl", sendUrl);
            startActivity(intent);
            finish();
        } else {
            if (UserHelper.getInstance().getUserInfo() != null) {
                if (!TextUtils.isEmpty(UserHelper.getInstance().getUserInfo().getAccessToken())) {

                    // The version info request is sent with the token and no callback just before
                    // switching to the main screen.
                    HttpManager.getInstance().getUpdateVersionInfo(UserHelper.getInstance().getUserInfo().getAccessToken(), null);
                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                    intent.putExtra("isSend", isSend);
                    intent.putExtra("sendUrl", sendUrl);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
                    intent.putExtra("isSend", isSend);
                    intent.putExtra("sendUrl", sendUrl);
                    startActivity(intent);
                    finish();
                }
            } else {

                Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
                intent.putExtra("isSend", isSend);
                intent.putExtra("sendUrl", sendUrl);
                startActivity(intent);
                finish();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks keeps the delayed runnable from navigating after the activity is
        // gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The timer is created in onCreate, so it exists here; cancelling it stops further ticks
        // from writing to the label.
        adCountDownTimer.cancel();
    }
}
