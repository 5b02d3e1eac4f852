/*
 * Keeps the logged-in user as JSON in shared preferences under a fixed file and key. Every save,
 * login or logout writes the value and then publishes the new user, or null, through the
 * ObjectToObservableHelper for UserInfoBean.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import com.baijiayun.bjxiaomaaixue.MainApplication;
import com.baijiayun.bjxiaomaaixue.bean.user.UserInfoBean;
import com.baijiayun.bjxiaomaaixue.utils.SharedPrefsUtil;
import com.google.gson.Gson;

/**
 * desc: 账号信息，保存在本地；每次变化都通知 ObjectToObservableHelper 的订阅者
 */
public class AccountHelper {

    private static final String SP_ACCOUNT = "sp_account";
    private static final String KEY_USER_INFO = "key_user_info";

    private static final AccountHelper INSTANCE = new AccountHelper();

    public static AccountHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        // Logged in means a non-empty JSON string is stored; nothing is cached, so every call
        // rereads and parses it.
        return getInfo() != null;
    }

    public UserInfoBean getInfo() {
        String json = SharedPrefsUtil.getValue(MainApplication.getApplication(), SP_ACCOUNT, KEY_USER_INFO, "");
        // The empty string written on logout maps back to null.
        return json.isEmpty() ? null : new Gson().fromJson(json, UserInfoBean.class);
    }

    public void login(UserInfoBean info) {
        saveInfo(info);
    }

    public void saveInfo(UserInfoBean info) {
        // null is stored as an empty string, which getInfo reads as logged out; MainApplication
        // must already be created to supply the context.
        SharedPrefsUtil.putValue(MainApplication.getApplication(), SP_ACCOUNT, KEY_USER_INFO, info == null ? "" : new Gson().toJson(info));
        ObjectToObservableHelper.getInstance(UserInfoBean.class).notifyChange(info);
    }

    public void logout() {
        saveInfo(null);
    }
}
