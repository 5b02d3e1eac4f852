/*
 * Stateless helpers for the player screen that read display metrics and lifecycle state.
 */
package com.baijiayun.bjxiaomaaixue.video;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * desc: 播放页工具
 */
public class PUtil {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 页面在最前台：已恢复（resumed）且未暂停
     */
    public static boolean isTopActivity(LifecycleOwner activity) {
        return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * dp 转 px，按屏幕密度
     */
    public static int dp2px(float dp) {
        // Adding 0.5 rounds to nearest for positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5, truncated to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
