/*
 * Shows a non-scrolling list of suggestion entries fetched from the server and opens the chosen
 * entry either as a mini app or in a web view. onCreate sets up the window chrome and then calls
 * initMeunData. initMeunData requests the menu with the signed-in user's access token, parses the
 * reply on the UI thread and builds the adapter from it. The parsed server items and the display
 * rows are kept in the same order, so a click position picks the matching server item. The back
 * button closes the screen.
 */
package com.ixvilix.unity.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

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
import com.ixvilix.unity.adapter.PersonalMeunAdapter;
import com.ixvilix.unity.bean.PersonalMeun;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.ActivityUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.StatusBarCompat;
import com.ixvilix.unity.utils.UniHelper;
import com.fenterio.chcp.main.model.SuggestMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, which runs before initMeunData's callback can touch
     * this view.
     */
    @BindView(R.id.personal1_list)
    RecyclerView personal1List;

    /**
     * Created only once the menu reply parses, and stays null if parsing yields null.
     */
    PersonalMeunAdapter meunAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.white));
        // The translucent status flag is applied only on API 19 and 20, the two levels from KitKat
        // up to but not including Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarCompat.changeFontColor(getWindow(), 0);
        initMeunData();
    }

    private void initMeunData() {
        // Every path through the callback dismisses this dialog first, including the one where
        // parsing returns null.
        showLoadingDialog();
        HttpManager.getInstance().getSuggestMenu(UserHelper.getInstance().getUserInfo().getAccessToken(), new ResponseHandler() {
            @Override
            public void onRequestFinished(int statusCode, String response) {
                Log.d("kratos", response);
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    // A null list returns early and leaves the RecyclerView without an adapter,
                    // while an empty list still installs an empty adapter.
                    List<SuggestMenuItem> list = ParseHelper.parseSuggestMenu(response);
                    if (list == null) {
                        return;
                    }
                    List<PersonalMeun> meuns = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // The third PersonalMeun argument is 1 only for the last item, so three
                        // items give rows with 0, 0 and 1.
                        if (i == list.size() - 1) {
                            meuns.add(new PersonalMeun(list.get(i).getName(), 1, 1));
                        } else {
                            meuns.add(new PersonalMeun(list.get(i).getName(), 1, 0));
                        }
                    }
                    meunAdapter = new PersonalMeunAdapter(R.layout.item_user_personal_meun, meuns);
                    // Vertical scrolling is switched off in this layout manager.
                    personal1List.setLayoutManager(new LinearLayoutManager(SuggestionsActivity.this) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    personal1List.setAdapter(meunAdapter);
                    meunAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                            // position indexes list directly, which works because meuns was filled
                            // with one row per item in list order.
                            if (list.get(position).getLinkType() == 1) {
                                try {
                                    // The item's extra data must be a JSON object string; if it
                                    // fails to parse, the exception is printed and nothing opens.
                                    UniHelper.openUniApp(SuggestionsActivity.this, list.get(position).getAppId(), new JSONObject(list.get(position).getExtraData()), list.get(position).getPath());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any link type other than 1 opens a web view with the item's
                                // mobile link and name.
                                ActivityUtils.openWebView(SuggestionsActivity.this, list.get(position).getMobileLink(), list.get(position).getName(), null);
                            }
                        }
                    });
                });
            }
        });
    }

    @OnClick({R.id.personal_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.personal_back: {
                finish();
                break;
            }
        }
    }
}
