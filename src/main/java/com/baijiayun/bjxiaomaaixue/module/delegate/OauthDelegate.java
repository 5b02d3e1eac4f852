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

    private SHARE_MEDIA getPlatform() {
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
        return type >= 1 && type <= platforms.length ? platforms[type - 1] : null;
    }

    /**
     * 授权并获取用户信息
     */
    public void getPlatformInfo() {
        if (getPlatform() == null) {
            promise.reject(String.valueOf(type), "不支持的登录方式");
            return;
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, getPlatform(), this);
    }

    /**
     * 取消授权
     */
    public void deleteOauth() {
        if (getPlatform() == null) {
            promise.reject(String.valueOf(type), "不支持的登录方式");
            return;
        }
        UMShareAPI.get(activity).deleteOauth(activity, getPlatform(), this);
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
