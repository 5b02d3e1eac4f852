package com.baijiayun.bjxiaomaaixue.module;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.baijiayun.bjxiaomaaixue.MainActivity;
import com.baijiayun.bjxiaomaaixue.MainApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SchoolApiServer;

/**
 * The React Native host's part (example and tests): starts the school server and the app as Android does
 * (MainApplication, then MainActivity), registers the modules of MainApplication's packages and calls their
 * {@link ReactMethod}s by name, as JS does, pointing the app at the server first as JS does.
 */
public class ReactHost {
    public final SchoolApiServer server;
    public final MainApplication app;
    public final MainActivity activity;
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new HashMap<>();

    public ReactHost() throws Exception {
        server = SchoolApiServer.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(app);
        context.onHostResume(activity);
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        call("AppActionModule", "saveSwitchSchoolInfo", "{\"pc\":\"" + server.baseUrl() + "\"}");
    }

    /** Installs another app on the device: an activity (or broadcast receiver) answering the filter. */
    public void install(String component, IntentFilter filter, boolean receiver) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName name = ComponentName.unflattenFromString(component);
        if (receiver) {
            packageManager.addReceiverIfNotPresent(name);
            packageManager.addIntentFilterForReceiver(name, filter);
        } else {
            packageManager.addActivityIfNotPresent(name);
            packageManager.addIntentFilterForActivity(name, filter);
        }
    }

    /** Calls module.method(args) as JS does, then lets the main thread run what it posted. */
    public Object call(String module, String method, Object... args) throws Exception {
        NativeModule target = modules.get(module);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                Object result = candidate.invoke(target, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** A JS object: key, value, key, value... (numbers as JS numbers). */
    public static WritableMap map(Object... keyValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) {
                map.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            } else {
                map.putString((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        return map;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the background work (server, downloads) makes the condition true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
