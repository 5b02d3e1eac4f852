package com.baijiayun.bjxiaomaaixue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;

/**
 * desc: 列表项之间的分隔线（竖直列表画在每项下方，水平列表画在每项右侧）
 */
public class CommonLineDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float density;
    private final int orientation;
    private int lineWidth;

    public CommonLineDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.common_divider_color));
        lineWidth = Math.round(density);
    }

    public CommonLineDividerDecoration setLineWidthDp(int dp) {
        lineWidth = Math.round(dp * density);
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, lineWidth);
        } else {
            outRect.set(0, 0, lineWidth, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + lineWidth, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + lineWidth, child.getBottom(), paint);
            }
        }
    }
}
