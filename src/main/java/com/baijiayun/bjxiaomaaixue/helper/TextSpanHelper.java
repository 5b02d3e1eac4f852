/*
 * Wraps an ARGB color int in a ForegroundColorSpan, used to color a range of text.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.text.style.ForegroundColorSpan;

/**
 * desc: 文字样式
 */
public class TextSpanHelper {

    public static ForegroundColorSpan getTextColorSpan(int color) {
        return new ForegroundColorSpan(color);
    }
}
