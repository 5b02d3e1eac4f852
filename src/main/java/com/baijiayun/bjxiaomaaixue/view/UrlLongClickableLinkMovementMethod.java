/*
 * Filters touches before link handling. A release that comes at least the system long-press
 * timeout after the press is consumed, so the link does not open; every other event goes to
 * LinkMovementMethod.
 */
package com.baijiayun.bjxiaomaaixue.view;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * desc: 点击链接打开链接；长按链接不打开，留给 TextView 自己的长按
 */
public class UrlLongClickableLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
