// Stand-in for the maker's basic widget MultipleStatusView: a frame that shows its content, or a loading, empty or error message.
package com.nj.baijiayun.basic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {

    private final TextView statusView;
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as this view's content. */
    public void setContentViewResId(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    /** Called when the error view is clicked. */
    public void setOnRetryClickListener(OnClickListener listener) {
        onRetryClickListener = listener;
    }

    public void showLoading() {
        showStatus("加载中…", null);
    }

    public void showEmpty() {
        showStatus("暂无数据", null);
    }

    public void showError() {
        showStatus("加载失败，点击重试", v -> {
            if (onRetryClickListener != null) {
                onRetryClickListener.onClick(v);
            }
        });
    }

    public void showContent() {
        statusView.setVisibility(GONE);
        setContentVisibility(VISIBLE);
    }

    private void showStatus(String text, OnClickListener click) {
        setContentVisibility(GONE);
        statusView.setText(text);
        statusView.setOnClickListener(click);
        statusView.setClickable(click != null);
        statusView.setVisibility(VISIBLE);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != statusView) {
                child.setVisibility(visibility);
            }
        }
    }
}
