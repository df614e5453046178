/*
 * Finds each of UserCenterFragment's bound views by id in the given root view and assigns it to
 * the matching field. The user_header_image, user_nickname and to_user views are wired to
 * onViewClicked through ButterKnife's DebouncingOnClickListener. unbind reverses this by clearing
 * the fields and removing the three click listeners.
 */
package com.ixvilix.unity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvilix.unity.R;

public class UserCenterFragment_ViewBinding implements Unbinder {
    private UserCenterFragment target;

    /**
     * These references keep the three clickable views so unbind can remove their listeners after
     * the fragment's fields are cleared.
     */
    private View view7f0a0329;
    private View view7f0a0325;
    private View view7f0a0281;

    /**
     * Each findRequired call throws when the id is missing or the view has the wrong type, and the
     * error message names the field or method that needed it.
     */
    public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
        this.target = target;

        View view;
        target.menu1List = Utils.findRequiredViewAsType(source, R.id.menu1_list, "field 'menu1List'", RecyclerView.class);
        target.menu2List = Utils.findRequiredViewAsType(source, R.id.menu2_list, "field 'menu2List'", RecyclerView.class);
        target.menu3List = Utils.findRequiredViewAsType(source, R.id.menu3_list, "field 'menu3List'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.user_header_image, "field 'userHeaderImage' and method 'onViewClicked'");
        target.userHeaderImage = Utils.castView(view, R.id.user_header_image, "field 'userHeaderImage'", ImageView.class);
        view7f0a0329 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_nickname, "field 'user_nickname' and method 'onViewClicked'");
        target.user_nickname = Utils.castView(view, R.id.user_nickname, "field 'user_nickname'", TextView.class);
        view7f0a0325 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.to_user, "method 'onViewClicked'");
        view7f0a0281 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        UserCenterFragment target = this.target;
        // Calling unbind a second time throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.menu1List = null;
        target.menu2List = null;
        target.menu3List = null;
        target.userHeaderImage = null;
        target.user_nickname = null;
        target.userName = null;

        view7f0a0329.setOnClickListener(null);
        view7f0a0329 = null;
        view7f0a0325.setOnClickListener(null);
        view7f0a0325 = null;
        view7f0a0281.setOnClickListener(null);
        view7f0a0281 = null;
    }
}
