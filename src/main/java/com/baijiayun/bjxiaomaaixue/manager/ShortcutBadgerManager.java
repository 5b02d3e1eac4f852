/*
 * Controls the launcher icon badge count through a switch kept in the sp_badger preference file.
 * setEnable stores the switch and clears the badge when turning it off. setNumber applies a count
 * only while the switch is on, and the switch reads as on when it was never set.
 */
package com.baijiayun.bjxiaomaaixue.manager;

import com.baijiayun.bjxiaomaaixue.MainApplication;
import com.baijiayun.bjxiaomaaixue.utils.SharedPrefsUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * desc: 桌面图标角标；关闭后不显示数字
 */
public class ShortcutBadgerManager {

    private static final String SP_BADGER = "sp_badger";
    private static final String KEY_ENABLE = "key_badger_enable";

    private static final ShortcutBadgerManager INSTANCE = new ShortcutBadgerManager();

    public static ShortcutBadgerManager getInstance() {
        return INSTANCE;
    }

    public void setEnable(boolean enable) {
        SharedPrefsUtil.putValue(MainApplication.getApplication(), SP_BADGER, KEY_ENABLE, enable);
        if (!enable) {
            ShortcutBadger.removeCount(MainApplication.getApplication());
        }
    }

    public void setNumber(int number) {
        if (SharedPrefsUtil.getValue(MainApplication.getApplication(), SP_BADGER, KEY_ENABLE, true)) {
            ShortcutBadger.applyCount(MainApplication.getApplication(), number);
        }
    }
}
