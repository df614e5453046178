/*
 * Binds three views of an activity into its fields and sends clicks on two of them to its
 * onViewClicked method, then undoes all of this in unbind. The constructors look up each id under
 * a source view, assign the cast view to the target field, and keep the two clickable views so
 * that unbind can detach their listeners. unbind must run after binding and only once.
 */
package com.ixvilix.unity.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvilix.unity.R;

public class UserFaceRecognitionActivity_ViewBinding implements Unbinder {
  private UserFaceRecognitionActivity target;

  /**
   * Kept only so that unbind can remove the click listener. The same view is also stored in
   * target.personal_back.
   */
  private View view7f090229;

  private View view7f090313;

  @UiThread
  public UserFaceRecognitionActivity_ViewBinding(UserFaceRecognitionActivity target) {
    // Uses the window's decor view as the lookup root, so ids anywhere in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFaceRecognitionActivity_ViewBinding(final UserFaceRecognitionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and its message names the field, so the field
    // is never left null.
    view = Utils.findRequiredView(source, R.id.personal_back, "field 'personal_back' and method 'onViewClicked'");
    target.personal_back = Utils.castView(view, R.id.personal_back, "field 'personal_back'", ImageView.class);
    view7f090229 = view;
    // Both clickable views call the same target method, so onViewClicked must tell them apart by
    // the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_face, "field 'to_face' and method 'onViewClicked'");
    target.to_face = Utils.castView(view, R.id.to_face, "field 'to_face'", TextView.class);
    view7f090313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view has no listener, so no separate reference is kept for unbind.
    target.user_face = Utils.findRequiredViewAsType(source, R.id.user_face, "field 'user_face'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFaceRecognitionActivity target = this.target;
    // Clearing target before anything else makes a second unbind call throw instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personal_back = null;
    target.to_face = null;
    target.user_face = null;

    // Detaching the listeners drops the anonymous classes' reference to the activity.
    view7f090229.setOnClickListener(null);
    view7f090229 = null;
    view7f090313.setOnClickListener(null);
    view7f090313 = null;
  }
}
