/*
 * Draws a divider under each visible list item. getItemOffsets reserves lineWidth pixels below
 * every child, and onDraw fills that strip with the divider color. lineWidth starts at one dp, and
 * setLineWidthDp changes it for later layouts.
 */
package com.baijiayun.bjxiaomaaixue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;

/**
 * desc: 竖直列表项之间的分隔线，画在每项下方（调用方都传 VERTICAL）
 */
public class CommonLineDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float density;
    private int lineWidth;

    public CommonLineDividerDecoration(Context context, int orientation) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.common_divider_color));
        // Rounded to whole pixels: 1 dp at density 2.75 gives 3 px.
        lineWidth = Math.round(density);
    }

    public CommonLineDividerDecoration setLineWidthDp(int dp) {
        lineWidth = Math.round(dp * density);
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Applies to every item, including the last, so a line also follows the final row.
        outRect.set(0, 0, 0, lineWidth);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Spans the child's horizontal bounds exactly, covering the strip reserved by
            // getItemOffsets.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + lineWidth, paint);
        }
    }
}
