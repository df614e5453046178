/*
 * Butter Knife-style view binding for MainActivity. The constructor looks up the navigation
 * container, the content frame, three tabs and their image and text views, and assigns them to
 * MainActivity's fields. Each tab's click goes to onViewClicked through a
 * DebouncingOnClickListener. The clicked views are kept so unbind can detach their listeners;
 * unbind works once, and it leaves the target's bound fields null.
 */
package com.ixvilix.unity.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvilix.unity.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tab1ClickedView;
  private View tab2ClickedView;
  private View tab3ClickedView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // The required lookups throw if an id is missing or the view has a different type.
    target.mainNav = Utils.findRequiredViewAsType(source, R.id.main_nav, "field 'mainNav'", LinearLayout.class);
    target.main_connect = Utils.findRequiredViewAsType(source, R.id.main_connect, "field 'main_connect'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tab1, "field 'tab1' and method 'onViewClicked'");
    target.tab1 = Utils.castView(view, R.id.tab1, "field 'tab1'", LinearLayout.class);
    tab1ClickedView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab2, "field 'tab2' and method 'onViewClicked'");
    target.tab2 = Utils.castView(view, R.id.tab2, "field 'tab2'", LinearLayout.class);
    tab2ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab3, "field 'tab3' and method 'onViewClicked'");
    target.tab3 = Utils.castView(view, R.id.tab3, "field 'tab3'", LinearLayout.class);
    tab3ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tabImage1 = Utils.findRequiredViewAsType(source, R.id.tabImage1, "field 'tabImage1'", ImageView.class);
    target.tabImage2 = Utils.findRequiredViewAsType(source, R.id.tabImage2, "field 'tabImage2'", ImageView.class);
    target.tabImage3 = Utils.findRequiredViewAsType(source, R.id.tabImage3, "field 'tabImage3'", ImageView.class);
    target.tabText1 = Utils.findRequiredViewAsType(source, R.id.tabText1, "field 'tabText1'", TextView.class);
    target.tabText2 = Utils.findRequiredViewAsType(source, R.id.tabText2, "field 'tabText2'", TextView.class);
    target.tabText3 = Utils.findRequiredViewAsType(source, R.id.tabText3, "field 'tabText3'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainNav = null;
    target.main_connect = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tabImage1 = null;
    target.tabImage2 = null;
    target.tabImage3 = null;
    target.tabText1 = null;
    target.tabText2 = null;
    target.tabText3 = null;

    // The listeners are removed through the stored views because the tab fields on the target were
    // already set to null above.
    tab1ClickedView.setOnClickListener(null);
    tab1ClickedView = null;
    tab2ClickedView.setOnClickListener(null);
    tab2ClickedView = null;
    tab3ClickedView.setOnClickListener(null);
    tab3ClickedView = null;
  }
}
