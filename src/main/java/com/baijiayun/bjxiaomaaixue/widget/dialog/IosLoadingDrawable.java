/*
 * An animated spinner drawable. start posts the drawable to a main-thread handler; each run
 * advances head, invalidates and reposts until stop removes the callback. draw rotates the canvas
 * one step per spoke and fades each spoke by how far it sits behind head.
 */
package com.baijiayun.bjxiaomaaixue.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * iOS 风格的菊花：12 根辐条，最亮的一根每 1/12 秒顺时针前进一格
 */
public class IosLoadingDrawable extends Drawable implements Animatable, Runnable {
  private static final int SPOKES = 12;
  /**
   * Integer division: 1000 / 12 gives 83 ms, about 12 frames a second.
   */
  private static final long FRAME_MILLIS = 1000 / SPOKES;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Guards start so repeated calls do not queue several callbacks and speed up the spin.
   */
  private boolean running;
  private int head;

  public IosLoadingDrawable(Context context) {
    paint.setColor(Color.WHITE);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    Rect bounds = getBounds();
    // Spokes run from half the radius out to the edge, inset by half the stroke so the round caps
    // stay inside the bounds; the stroke is a sixth of the radius.
    float radius = Math.min(bounds.width(), bounds.height()) / 2f;
    paint.setStrokeWidth(radius / 6);
    canvas.save();
    canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
    for (int i = 0; i < SPOKES; i++) {
      // the spoke at head is opaque, the ones behind it fade out
      int age = (head - i + SPOKES) % SPOKES;
      // Alpha falls from 255 at head to 255 - 11 * 200 / 12 = 72 for the oldest spoke, in integer
      // arithmetic.
      paint.setAlpha(255 - age * 200 / SPOKES);
      canvas.drawLine(0, -radius / 2, 0, -radius + paint.getStrokeWidth() / 2, paint);
      canvas.rotate(360f / SPOKES);
    }
    canvas.restore();
  }

  @Override
  public void start() {
    if (!running) {
      running = true;
      handler.postDelayed(this, FRAME_MILLIS);
    }
  }

  @Override
  public void stop() {
    running = false;
    handler.removeCallbacks(this);
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  /**
   * 下一帧：最亮的辐条前进一格
   */
  @Override
  public void run() {
    // Wraps from 11 back to 0, so head always stays a valid spoke index.
    head = (head + 1) % SPOKES;
    invalidateSelf();
    handler.postDelayed(this, FRAME_MILLIS);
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
