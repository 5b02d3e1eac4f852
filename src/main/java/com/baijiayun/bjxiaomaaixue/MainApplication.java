package com.baijiayun.bjxiaomaaixue;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * desc: 应用入口
 */
public class MainApplication extends Application {

    private static MainApplication application;

    public static MainApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ARouter.init(this);
    }
}
