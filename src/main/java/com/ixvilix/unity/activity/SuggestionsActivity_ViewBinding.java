/*
 * Binds SuggestionsActivity's list field and back button to views found under a root view, and
 * routes back clicks to onViewClicked through a debouncing listener. unbind undoes both.
 */
package com.ixvilix.unity.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvilix.unity.R;

public class SuggestionsActivity_ViewBinding implements Unbinder {
  private SuggestionsActivity target;

  private View view2131296809;

  public SuggestionsActivity_ViewBinding(SuggestionsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SuggestionsActivity_ViewBinding(final SuggestionsActivity target, View source) {
    this.target = target;

    View view;
    target.personal1List = Utils.findRequiredViewAsType(source, R.id.personal1_list, "field 'personal1List'", RecyclerView.class);
    // findRequiredView throws if the id is absent under the root.
    view = Utils.findRequiredView(source, R.id.personal_back, "method 'onViewClicked'");
    view2131296809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SuggestionsActivity target = this.target;
    // A second unbind throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personal1List = null;

    view2131296809.setOnClickListener(null);
    view2131296809 = null;
  }
}
