/*
 * Binds an ErrorCover's info and retry text views to children of a source view, sends retry clicks
 * to onViewClick, and undoes both in unbind, which throws if called twice.
 */
package com.baijiayun.bjxiaomaaixue.video.cover;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.baijiayun.bjxiaomaaixue.R;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ErrorCover_ViewBinding implements Unbinder {
  private ErrorCover target;

  private View view7f090864;

  @UiThread
  public ErrorCover_ViewBinding(final ErrorCover target, View source) {
    this.target = target;

    target.mInfo = Utils.findRequiredViewAsType(source, R.id.tv_error_info, "field 'mInfo'", TextView.class);
    View view;
    // The retry view is looked up once, cast into mRetry, and kept in view7f090864 so unbind can
    // later detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_retry, "field 'mRetry' and method 'onViewClick'");
    target.mRetry = Utils.castView(view, R.id.tv_retry, "field 'mRetry'", TextView.class);
    view7f090864 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorCover target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfo = null;
    target.mRetry = null;

    // Detaching drops the listener's captured reference to the target before the field itself is
    // cleared.
    view7f090864.setOnClickListener(null);
    view7f090864 = null;
  }
}
