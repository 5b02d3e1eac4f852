/*
 * Static helpers shared by the adapters: permission, auto-rotate and display rotation queries.
 * Also holds one process-wide ActivityLifecycle that turns activity start and stop callbacks into
 * foreground and background events for keyed listeners. Those events begin only after init has
 * registered the callbacks with the Application.
 */
package org.jaltavia.sdk.adapter.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Utils {
    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    private static final ActivityLifecycle ACTIVITY_LIFECYCLE = new ActivityLifecycle();

    private Utils() {
    }

    /** Starts following the application's activities. */
    public static synchronized void init(Context context) {
        // The application context must be an Application or the cast throws ClassCastException.
        // The method is synchronized, so two adapters made at once register only once.
        Application application = (Application) context.getApplicationContext();
        if (ACTIVITY_LIFECYCLE.application != application) {
            ACTIVITY_LIFECYCLE.application = application;
            // The count restarts for a new Application. Activities started before registration are
            // not counted, and the guard in onActivityStopped keeps their stops from driving the
            // count below zero.
            ACTIVITY_LIFECYCLE.started = 0;
            application.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        }
    }

    public static ActivityLifecycle getActivityLifecycle() {
        return ACTIVITY_LIFECYCLE;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Asks about the current process's pid and uid, so the answer reflects the grant state at
        // the moment of the call.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAutoRotateOn(Context context) {
        // A missing setting reads as 0, so it counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Surface.ROTATION_0 to ROTATION_270, as 0 to 3. */
    public static int getDisplayRotation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /** Tells its listeners when the first activity starts (foreground) and when the last one stops (background). */
    public static final class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * Keyed so one owner can replace or remove its own listener; the concurrent map lets
         * listeners be added or removed while an event is being delivered.
         */
        private final Map<Object, OnAppStatusChangedListener> listeners = new ConcurrentHashMap<>();
        private Application application;
        private int started;

        public void addOnAppStatusChangedListener(Object key, OnAppStatusChangedListener listener) {
            listeners.put(key, listener);
        }

        public void removeOnAppStatusChangedListener(Object key) {
            listeners.remove(key);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 reports foreground. Opening a second activity starts it
            // before the first one stops, so started goes 1, 2, 1 and no event fires.
            if (started++ == 0) {
                for (OnAppStatusChangedListener listener : listeners.values()) listener.onForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the step from 1 to 0 reports background; a stop while the count is already 0
            // leaves it at 0.
            if (started > 0 && --started == 0) {
                for (OnAppStatusChangedListener listener : listeners.values()) listener.onBackground();
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override public void onActivityResumed(Activity activity) {}

        @Override public void onActivityPaused(Activity activity) {}

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
