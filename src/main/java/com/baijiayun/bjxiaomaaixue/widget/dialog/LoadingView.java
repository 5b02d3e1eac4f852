/*
 * A view that draws an IosLoadingDrawable across its whole measured area and hands Animatable
 * start, stop and isRunning straight to that drawable. The view is the drawable's callback, so
 * each redraw the drawable requests goes through invalidateDrawable and comes back through onDraw.
 */
package com.baijiayun.bjxiaomaaixue.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadingView extends View implements Animatable {
  private IosLoadingDrawable progressDrawable;

  public LoadingView(Context context) {
    this(context, null);
  }

  public LoadingView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void setLoadingDrawable(Drawable drawable) {

  }

  private void init() {
    progressDrawable = new IosLoadingDrawable(getContext());
    // Without this callback the drawable's invalidation requests reach no view, so the animation
    // would not repaint.
    progressDrawable.setCallback(this);

  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Bounds are reset on every measure so the drawable always fills the view; a 48x48 view gives
    // bounds (0,0,48,48).
    progressDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
  }

  @Override
  public void start() {
    progressDrawable.start();
  }

  @Override
  public void stop() {
    progressDrawable.stop();
  }

  @Override
  public boolean isRunning() {
    return progressDrawable.isRunning();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    progressDrawable.draw(canvas);
  }

  @Override
  public void invalidateDrawable(@NonNull Drawable dr) {
    Rect rect = dr.getBounds();
    // Only the drawable's bounds area is redrawn, not an arbitrary region.
    invalidate(rect.left, rect.top, rect.right, rect.bottom);
  }
}
