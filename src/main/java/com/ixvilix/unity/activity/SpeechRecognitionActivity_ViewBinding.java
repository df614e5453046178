/*
 * Connects SpeechRecognitionActivity to its layout: the constructor finds each required view by
 * id, stores it in the activity's package-visible fields and attaches click listeners that all
 * call onViewClicked, and unbind undoes both. The one-argument constructor searches the window's
 * decor view, so it can only run after setContentView.
 */
package com.ixvilix.unity.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvilix.unity.R;

public class SpeechRecognitionActivity_ViewBinding implements Unbinder {
  private SpeechRecognitionActivity target;

  /**
   * These three hold the views that got click listeners, out_side, no_click and close_image in
   * that order, so unbind can detach them.
   */
  private View view7f090214;

  private View view7f090207;

  private View view7f0900b4;

  public SpeechRecognitionActivity_ViewBinding(SpeechRecognitionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SpeechRecognitionActivity_ViewBinding(final SpeechRecognitionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws with a message naming the field and method when the id is absent
    // from the layout, so a layout that drops one of these views fails at bind time.
    view = Utils.findRequiredView(source, R.id.out_side, "field 'out_side' and method 'onViewClicked'");
    target.out_side = Utils.castView(view, R.id.out_side, "field 'out_side'", RelativeLayout.class);
    view7f090214 = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so a double tap on out_side
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.say_message = Utils.findRequiredViewAsType(source, R.id.say_message, "field 'say_message'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.scale = Utils.findRequiredView(source, R.id.scale, "field 'scale'");
    // no_click gets only a listener and no field, since the activity declares none for it.
    view = Utils.findRequiredView(source, R.id.no_click, "method 'onViewClicked'");
    view7f090207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_image, "method 'onViewClicked'");
    view7f0900b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpeechRecognitionActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's bound fields are null, so any later use of them in the activity
    // would fail.
    target.out_side = null;
    target.say_message = null;
    target.status = null;
    target.scale = null;

    view7f090214.setOnClickListener(null);
    view7f090214 = null;
    view7f090207.setOnClickListener(null);
    view7f090207 = null;
    view7f0900b4.setOnClickListener(null);
    view7f0900b4 = null;
  }
}
