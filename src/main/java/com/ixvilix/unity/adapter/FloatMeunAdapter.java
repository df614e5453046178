/*
 * Fills each floating-menu row with the item's text and an icon chosen by the item's status. A
 * status of -1 uses a drawable stored in the item, and 0 loads the item's icon through Glide. Any
 * other status leaves the image view untouched.
 */
package com.ixvilix.unity.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.FloatMeun;

import java.util.List;

public class FloatMeunAdapter extends BaseQuickAdapter<FloatMeun, BaseViewHolder> {

    private Context context;

    public FloatMeunAdapter(Context context,int layoutResId, @Nullable List<FloatMeun> data) {
        super(layoutResId, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FloatMeun item) {
        TextView text_view=helper.getView(R.id.item_text);
        ImageView img_view=helper.getView(R.id.item_image);
        text_view.setText(item.getText());
        // Both branches compare status directly, so a status of 1 or higher sets no image at all.
        if (item.getStatus()==-1){
            img_view.setImageDrawable(item.getDrawable());
        }else if (item.getStatus()==0){
            // getText must not be null here, because equals is called on it. These two titles get
            // a fixed fallback image that shows while loading and on error. Any other title loads
            // with no placeholder or error image.
            if (item.getText().equals("工单提问")){
                Glide.with(getContext())
                        .load(item.getIcon())
                        .placeholder(R.mipmap.ic_icon_bili)
                        .error(R.mipmap.ic_icon_bili)
                        .into(img_view);
            }else if (item.getText().equals("百问百答")){
                Glide.with(getContext())
                        .load(item.getIcon())
                        .placeholder(R.mipmap.ic_icon_ask)
                        .error(R.mipmap.ic_icon_ask)
                        .into(img_view);
            }else {
                Glide.with(getContext())
                        .load(item.getIcon())
                        .into(img_view);
            }
        }
    }
}
