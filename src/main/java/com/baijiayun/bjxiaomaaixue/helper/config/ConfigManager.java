/*
 * Keeps app start-up settings in the app_init_setting preference file: privacy-policy status, a
 * one-time reminder flag and a request token. It also holds a static request throttle. The privacy
 * policy counts as agreed only when its status equals 3. The status defaults to 1, so a fresh
 * install counts as not agreed. Every getter reads storage afresh, so a setter takes effect at
 * once.
 */
package com.baijiayun.bjxiaomaaixue.helper.config;

import com.baijiayun.bjxiaomaaixue.MainApplication;

import com.baijiayun.bjxiaomaaixue.utils.SharedPrefsUtil;

/**
 * desc: 外部配置
 */
public class ConfigManager implements IConfig {

    public static final String SIMPLE_SETTING = "app_init_setting";

    private static final String APP_PRIVACY_KEY = "app_privacy_key";

    private static final String APP_REMINDER_KEY = "reminder_key";

    private static final String APP_REQUEST_TOKEN_KEY = "request_token_key";


    public static final String SIMPLE_CONFIG = "app_config";

    private static final String APP_CONFIG_KEY = "config_key";

    private static volatile ConfigManager singleton;

    /**
     * Time of the last request let through; it starts at 0, so the first call always passes.
     */
    private static long lastReqTime;

    public static ConfigManager getInstance() {
        if (singleton == null) {
            synchronized (ConfigManager.class) {
                if (singleton == null) {
                    singleton = new ConfigManager();
                }
            }
        }
        return singleton;
    }


    private ConfigManager() {

    }

    /**
     * 获取隐私政策当前的状态(默认值 1)
     */
    public int getAppPrivacyStatus() {
        return SharedPrefsUtil.getValue(MainApplication.getApplication(), SIMPLE_SETTING, APP_PRIVACY_KEY, 1);
    }


    /**
     * 展示提醒
     */
    @Override
    public void showReminder() {
        // Records that the reminder was shown; from then on needShowReminder returns false.
        SharedPrefsUtil.putValue(MainApplication.getApplication(), SIMPLE_SETTING, APP_REMINDER_KEY, true);
    }

    /**
     * 提醒是否需要展示
     *
     * @return true：需要展示
     */
    @Override
    public boolean needShowReminder() {
        // The stored flag defaults to false, so the reminder is needed until showReminder runs.
        return !SharedPrefsUtil.getValue(MainApplication.getApplication(), SIMPLE_SETTING, APP_REMINDER_KEY, false);
    }

    /**
     * 保存请求token
     */
    public void saveRequestToken(String token) {
        SharedPrefsUtil.putValue(MainApplication.getApplication(), SIMPLE_SETTING, APP_REQUEST_TOKEN_KEY, token);
    }


    /**
     * 距上次请求不足 3 秒时返回 true，否则记录本次请求时间
     */
    public static boolean isFastReq() {
        // With lastReqTime at 10000 and now at 11500, time is 1500 and the call returns true.
        long now = System.currentTimeMillis();
        long time = now - lastReqTime;
        // A rejected call leaves lastReqTime unchanged, so the 3-second window runs from the last
        // accepted request. A time of zero or less, for example after the clock moves back, counts
        // as not fast.
        if (0 < time && time < 3000) {
            return true;
        }
        lastReqTime = now;
        return false;
    }


    /**
     * 隐私政策是否未同意，状态不为 3 即未同意
     *
     * @return false 同意 true 不同意
     */
    public boolean isPrivacyNotAgree() {
        // Any stored value other than 3, including the default 1, means not agreed.
        return getAppPrivacyStatus() != 3;
    }


    /**
     * 设置APP隐私协议状态
     */
    public void setAppPrivacyStatus(int status) {
        SharedPrefsUtil.putValue(MainApplication.getApplication(), SIMPLE_SETTING, APP_PRIVACY_KEY, status);
    }
}
