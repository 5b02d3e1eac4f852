/*
 * Bridges the WeChat open SDK to React Native. The constructor creates and registers the SDK
 * client, then stores itself in a static field, so callback activities can pass intents to
 * handleIntent without holding a module reference. The SDK parses each intent and calls onResp,
 * which copies the response fields into a map and emits it to JS as WeChat_Resp. Login responses
 * also carry code and state.
 */
package com.baijiayun.bjxiaomaaixue.module;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.baijiayun.bjxiaomaaixue.utils.EventEmitter;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * desc: 微信开放平台：微信回调的 intent 由 SDK 解析，结果以 "WeChat_Resp" 事件发给 JS
 */
public class WeChatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Holds the last constructed module. It is null before React creates one, and handleIntent
     * drops the intent in that case.
     */
    private static WeChatModule instance;

    private final IWXAPI api;

    public WeChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        api = WXAPIFactory.createWXAPI(reactContext, APP_ID);
        api.registerApp(APP_ID);
        instance = this;
    }

    @Override
    @NonNull
    public String getName() {
        // JS looks the module up under this name, WeChatModule.
        return WeChatModule.class.getSimpleName();
    }

    /**
     * 微信回调页（WXEntryActivity、WXPayEntryActivity）收到的 intent
     */
    public static void handleIntent(Intent intent) {
        if (instance != null) {
            instance.api.handleIntent(intent, instance);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WritableMap map = Arguments.createMap();
        map.putInt("type", resp.getType());
        map.putInt("errCode", resp.errCode);
        map.putString("errStr", resp.errStr);
        map.putString("transaction", resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            map.putString("code", ((SendAuth.Resp) resp).code);
            map.putString("state", ((SendAuth.Resp) resp).state);
        }
        EventEmitter.sendEvent(getReactApplicationContext(), "WeChat_Resp", map);
    }
}
