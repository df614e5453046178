/*
 * Binds each user-center menu row: the title, the left icon, optional text on the right, and two
 * views whose visibility comes from the item's int flags.
 */
package com.ixvilix.unity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.UserCenterMeun;

import java.util.List;

public class UserCenterMeunAdapter extends BaseQuickAdapter<UserCenterMeun, BaseViewHolder> {
    public UserCenterMeunAdapter(int layoutResId, @Nullable List<UserCenterMeun> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserCenterMeun item) {
        View last_show=helper.getView(R.id.last_show);
        TextView meun_title=helper.getView(R.id.meun_title);
        TextView meun_right_title=helper.getView(R.id.right_title);
        ImageView meun_icon=helper.getView(R.id.meun_icon);
        ImageView right_icon=helper.getView(R.id.right_icon);
        // rightShowRes works only as a flag: 0 hides the right icon and any other value shows it.
        // The value itself is never used as an image.
        if (item.getRightShowRes()==0){
            right_icon.setVisibility(View.GONE);
        }else{
            right_icon.setVisibility(View.VISIBLE);
        }
        // An isLast of 1 hides the trailing view, and any other value shows it.
        if (item.getIsLast()==1){
            last_show.setVisibility(View.GONE);
        }else {
            last_show.setVisibility(View.VISIBLE);
        }
        meun_title.setText(item.getTitle());
        meun_icon.setImageDrawable(item.getIcon());
        // A null or empty right title clears the text, so a recycled row never keeps the previous
        // row's label. Items built with the four-argument constructor have a null right title and
        // end up here.
        if (!TextUtils.isEmpty(item.getRightTitle())){
            meun_right_title.setText(item.getRightTitle());
        } else {
            meun_right_title.setText("");
        }
    }
}
