/*
 * Emits a named event with a map payload to JS through the React Native device event emitter of
 * the given context.
 */
package com.baijiayun.bjxiaomaaixue.utils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * desc: 向 JS 发送事件
 */
public class EventEmitter {

    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
