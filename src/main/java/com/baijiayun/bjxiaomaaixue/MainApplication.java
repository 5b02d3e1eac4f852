/*
 * Keeps a static handle to the process Application, initializes ARouter and registers the activity
 * stack tracker at startup, and supplies the native module package list for React Native.
 */
package com.baijiayun.bjxiaomaaixue;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baijiayun.bjxiaomaaixue.manager.AppStackManager;
import com.baijiayun.bjxiaomaaixue.module.AppReactPackage;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * desc: 应用入口
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate runs; callers of getApplication, such as AccountHelper, rely on it being
     * set first.
     */
    private static MainApplication application;

    public static MainApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ARouter.init(this);
        // Lets AppStackManager follow activity lifecycles, which RNDialogLodingHelper uses to find
        // the current activity.
        registerActivityLifecycleCallbacks(AppStackManager.getAppManager());
    }

    /**
     * 交给 React Native 宿主的原生模块包
     */
    public List<ReactPackage> getPackages() {
        return Collections.singletonList(new AppReactPackage());
    }
}
