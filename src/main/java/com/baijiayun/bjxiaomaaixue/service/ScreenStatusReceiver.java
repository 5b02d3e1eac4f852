/*
 * Turns system screen-on and screen-off broadcasts into BJYVideoPlayerEvent posts on EventBus,
 * with true for on and false for off. One shared receiver comes from getInstance, is registered
 * with a context for both actions, and is later unregistered. A static flag records that
 * registration happened, so a second unregister call is skipped.
 */
package com.baijiayun.bjxiaomaaixue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baijiayun.bjxiaomaaixue.event.BJYVideoPlayerEvent;

import eventbus.EventBus;

/**
 * describe： 监听屏幕状态，发送亮屏/锁屏事件
 */

public class ScreenStatusReceiver extends BroadcastReceiver {

    public String SCREEN_ON = Intent.ACTION_SCREEN_ON;
    public String SCREEN_OFF = Intent.ACTION_SCREEN_OFF;
    private static boolean isRegistered = false;
    private static ScreenStatusReceiver screenStatusReceiver;

    private ScreenStatusReceiver() {
    }

    /**
     * The register methods act on this static instance rather than on the receiver they are called
     * on.
     */
    public static ScreenStatusReceiver getInstance() {
        if (screenStatusReceiver == null) {
            screenStatusReceiver = new ScreenStatusReceiver();
        }
        return screenStatusReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, though the filter only admits these two.
        if (SCREEN_ON.equals(intent.getAction())) {//点亮屏幕
            EventBus.getInstance().post(new BJYVideoPlayerEvent(true));
        } else if (SCREEN_OFF.equals(intent.getAction())) {//锁屏
            EventBus.getInstance().post(new BJYVideoPlayerEvent(false));
        }
    }


    /**
     * 注册监听
     *
     * @param context
     */
    public void registSreenStatusReceiver(Context context) {
        // Each call registers again, and the flag is set whether or not an earlier registration
        // exists.
        if (context != null && screenStatusReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenStatusReceiver, filter);
            isRegistered = true;
        }

    }

    /**
     * 反注册
     *
     * @param context
     */
    public void unRegistSreenStatusReceiver(Context context) {
        if (context != null && screenStatusReceiver != null) {
            // The flag is shared across contexts, so a context that never registered still reaches
            // the call. The catch absorbs Android's IllegalArgumentException for an unknown
            // receiver, and the flag then stays true.
            if (isRegistered) {
                try {
                    context.unregisterReceiver(screenStatusReceiver);
                    isRegistered = false;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
