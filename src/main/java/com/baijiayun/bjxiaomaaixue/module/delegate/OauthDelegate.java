/*
 * Runs one third-party login or logout through UMShareAPI for a JS request and settles the given
 * promise with the result. The caller builds one delegate per request with type 1, 2 or 3, then
 * calls getPlatformInfo or deleteOauth. The delegate is also the auth listener, so onComplete
 * resolves the promise with the returned fields and onError rejects it with the type as the code.
 */
package com.baijiayun.bjxiaomaaixue.module.delegate;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * desc: 第三方登录（1 微信，2 QQ，3 微博），结果通过 promise 返回给 JS
 */
public class OauthDelegate implements UMAuthListener {

    private final Activity activity;
    private final int type;
    private final Promise promise;

    public OauthDelegate(Activity activity, int type, Promise promise) {
        this.activity = activity;
        this.type = type;
        this.promise = promise;
    }

    /**
     * 登录方式对应的平台，不支持时回复 JS 并返回 null
     */
    private SHARE_MEDIA getPlatform() {
        // type indexes this array from 1, so type 2 gives platforms[1], QQ. Type 0 or 4 rejects
        // with code "0" or "4", and the caller then makes no SDK call.
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
        if (type < 1 || type > platforms.length) {
            promise.reject(String.valueOf(type), "不支持的登录方式");
            return null;
        }
        return platforms[type - 1];
    }

    /**
     * 授权并获取用户信息
     */
    public void getPlatformInfo() {
        SHARE_MEDIA platform = getPlatform();
        if (platform != null) {
            UMShareAPI.get(activity).getPlatformInfo(activity, platform, this);
        }
    }

    /**
     * 取消授权
     */
    public void deleteOauth() {
        SHARE_MEDIA platform = getPlatform();
        if (platform != null) {
            UMShareAPI.get(activity).deleteOauth(activity, platform, this);
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        WritableMap map = Arguments.createMap();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            map.putString(entry.getKey(), entry.getValue());
        }
        map.putInt("type", type);
        promise.resolve(map);
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        promise.reject(String.valueOf(type), t.getMessage());
    }
}
