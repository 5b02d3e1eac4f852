/*
 * Keeps every live activity in creation order by listening to application lifecycle callbacks, so
 * other code can ask the shared singleton for the topmost one. An activity is pushed when it is
 * created and removed when it is destroyed. The other callbacks are ignored, so the top is the
 * newest activity still alive, which is not necessarily the one in front.
 */
package com.baijiayun.bjxiaomaaixue.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * desc: 应用的 Activity 栈（MainApplication 注册）
 */
public class AppStackManager implements Application.ActivityLifecycleCallbacks {

    private static final AppStackManager INSTANCE = new AppStackManager();

    /**
     * Stack methods are synchronized one call at a time; the check and read in currentActivity are
     * two separate calls.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppStackManager getAppManager() {
        return INSTANCE;
    }

    /**
     * 栈顶的 Activity，没有时为 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes by equality wherever the activity sits in the stack, not only from the top.
        activityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
