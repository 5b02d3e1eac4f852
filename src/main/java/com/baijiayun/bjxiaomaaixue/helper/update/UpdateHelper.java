/*
 * Checks for a newer app build through the update plugin. configUpdateInfo stores the endpoint in
 * a static field, so it must run before checkUpdate, which hands that URL, the JSON parser and the
 * caller's callback to UpdateBuilder. Any prompt appears over the top activity of
 * AppStackManager's stack. parseUpdate turns the server envelope into an Update and throws when
 * the code is not the success code. The two getters read the installed package's version code and
 * name.
 */
package com.baijiayun.bjxiaomaaixue.helper.update;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.manager.AppStackManager;

import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.callback.CheckCallback;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * desc: 版本号与检查更新
 */
public class UpdateHelper {

    /**
     * Set only by configUpdateInfo; it is null until that runs.
     */
    private static String updateUrl;

    /**
     * 配置检查更新的接口地址
     */
    public static void configUpdateInfo(String url, Application app) {
        updateUrl = url;
    }

    public static void checkUpdate(CheckCallback callback) {
        // currentActivity() returns null when no activity is on the stack.
        UpdateBuilder.create()
                .setUrl(updateUrl)
                .setUpdateParser(UpdateHelper::parseUpdate)
                .setCheckCallback(callback)
                .check(AppStackManager.getAppManager().currentActivity()); // 有新版本时在栈顶提示
    }

    /**
     * 接口返回 {code, msg, data: {version_code, version_name, download_url}}
     */
    private static Update parseUpdate(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        // getInt throws JSONException when code is absent or not numeric, so a malformed body
        // fails the check just as a non-success code does; the msg text becomes the exception
        // message.
        if (json.getInt("code") != BaseResponse.CODE_SUCCESS) {
            throw new Exception(json.optString("msg"));
        }
        Update update = new Update();
        JSONObject data = json.getJSONObject("data");
        update.setVersionCode(data.getInt("version_code"));
        update.setVersionName(data.getString("version_name"));
        // optString gives an empty string instead of throwing when download_url is missing, while
        // version_code and version_name are required.
        update.setUpdateUrl(data.optString("download_url"));
        return update;
    }

    /**
     * Looks up the running app's own PackageInfo with no extra flags.
     */
    public static int getApkCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getApkVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
