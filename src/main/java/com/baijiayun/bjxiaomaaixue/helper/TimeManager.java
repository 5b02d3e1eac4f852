/*
 * Process-wide singleton that reports the current time in whole seconds, read from the device
 * clock.
 */
package com.baijiayun.bjxiaomaaixue.helper;

/**
 * desc: 服务时间
 */
public class TimeManager {

    private static final TimeManager INSTANCE = new TimeManager();

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    /**
     * 当前时间，单位秒
     */
    public long getServiceTimeSecond() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
