/*
 * Binds each personal-menu row's title and shows or hides a trailing view depending on whether the
 * item is marked last.
 */
package com.ixvilix.unity.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.PersonalMeun;

import java.util.List;

public class PersonalMeunAdapter extends BaseQuickAdapter<PersonalMeun, BaseViewHolder> {
    public PersonalMeunAdapter(int layoutResId, @Nullable List<PersonalMeun> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonalMeun item) {
        View last_show=helper.getView(R.id.last_show);
        TextView meun_title=helper.getView(R.id.meun_title);
        // Only the value 1 hides the view, and any other value shows it. Both branches set the
        // visibility because rows are recycled.
        if (item.getIsLast()==1){
            last_show.setVisibility(View.GONE);
        }else {
            last_show.setVisibility(View.VISIBLE);
        }
        meun_title.setText(item.getTitle());
    }
}
