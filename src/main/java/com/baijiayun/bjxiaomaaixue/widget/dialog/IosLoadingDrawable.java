package com.baijiayun.bjxiaomaaixue.widget.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

/**
 * iOS 风格的菊花：12 根辐条，最亮的一根每 1/12 秒顺时针前进一格
 */
public class IosLoadingDrawable extends Drawable implements Animatable {
  private static final int SPOKES = 12;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final ValueAnimator animator = ValueAnimator.ofInt(0, SPOKES);
  private int head;

  public IosLoadingDrawable(Context context) {
    paint.setColor(Color.WHITE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    animator.setDuration(1000);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(animation -> {
      int value = (int) animation.getAnimatedValue() % SPOKES;
      if (value != head) {
        head = value;
        invalidateSelf();
      }
    });
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    Rect bounds = getBounds();
    float radius = Math.min(bounds.width(), bounds.height()) / 2f;
    paint.setStrokeWidth(radius / 6);
    canvas.save();
    canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
    for (int i = 0; i < SPOKES; i++) {
      // the spoke at head is opaque, the ones behind it fade out
      int age = (head - i + SPOKES) % SPOKES;
      paint.setAlpha(255 - age * 200 / SPOKES);
      canvas.drawLine(0, -radius / 2, 0, -radius + paint.getStrokeWidth() / 2, paint);
      canvas.rotate(360f / SPOKES);
    }
    canvas.restore();
  }

  @Override
  public void start() {
    animator.start();
  }

  @Override
  public void stop() {
    animator.cancel();
  }

  @Override
  public boolean isRunning() {
    return animator.isRunning();
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
