/*
 * Binds the personal-center activity's views by id, storing both menu lists in its fields. Clicks
 * on the back view go through a debouncing listener to onViewClicked. unbind detaches all of this
 * and throws on a second call.
 */
package com.ixvilix.unity.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvilix.unity.R;

public class PersonalCenterActivity_ViewBinding implements Unbinder {
  private PersonalCenterActivity target;

  private View view7f090229;

  public PersonalCenterActivity_ViewBinding(PersonalCenterActivity target) {
    // Uses the window's decor view as the root that the ids are searched from.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalCenterActivity_ViewBinding(final PersonalCenterActivity target, View source) {
    this.target = target;

    View view;
    target.personal1List = Utils.findRequiredViewAsType(source, R.id.personal1_list, "field 'personal1List'", RecyclerView.class);
    target.personal2List = Utils.findRequiredViewAsType(source, R.id.personal2_list, "field 'personal2List'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.personal_back, "method 'onViewClicked'");
    view7f090229 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalCenterActivity target = this.target;
    // target is nulled on the first unbind, so any later call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personal1List = null;
    target.personal2List = null;

    view7f090229.setOnClickListener(null);
    view7f090229 = null;
  }
}
