/*
 * Registers the app's two native modules with React Native. Each call creates fresh instances, and
 * creating WeChatModule also makes that instance the target of its static intent handler.
 */
package com.baijiayun.bjxiaomaaixue.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * desc: 应用的原生模块（MainApplication 交给 React Native 宿主）
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new AppActionModule(reactContext), new WeChatModule(reactContext));
    }
}
