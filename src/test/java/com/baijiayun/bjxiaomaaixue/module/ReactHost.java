/*
 * Drives the app's native modules inside Robolectric the way React Native's JS side would. The
 * constructor starts the test server, builds and sets up MainActivity, creates a
 * ReactApplicationContext resumed on it, and indexes every NativeModule from the application's
 * packages by name. js() finds an @ReactMethod on AppActionModule by reflection, invokes it, then
 * calls report(). report() drains the main looper and prints only what is new since the last
 * report: events to JS, the latest toast, the showing dialog's text and a started activity, which
 * it builds so its texts can be printed. The fields events, toasts and dialogText carry that
 * already-printed state between reports.
 */
package com.baijiayun.bjxiaomaaixue.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baijiayun.bjxiaomaaixue.MainActivity;
import com.baijiayun.bjxiaomaaixue.MainApplication;
import com.baijiayun.bjxiaomaaixue.Screen;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SchoolApiServer;

/**
 * The React Native host: starts the school server and the app, registers MainApplication's packages and
 * calls AppActionModule's methods by name as JS does (first pointing the app at the server), printing the
 * answers, events to JS, toasts, dialogs and the screens opened (which it creates).
 */
public class ReactHost {
    public final SchoolApiServer server;
    public final MainApplication app;
    public final MainActivity activity;
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new HashMap<>();
    public Intent started;
    public Activity screen;
    /**
     * Empty means no dialog is showing, so the first report after construction prints nothing
     * unless a dialog is open.
     */
    public String dialogText = "";
    /**
     * Counts of emitted events and shown toasts already printed, so each report prints only later
     * ones.
     */
    private int events;
    private int toasts;

    public ReactHost() throws Exception {
        server = SchoolApiServer.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(app);
        context.onHostResume(activity);
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // A later module with the same name replaces an earlier one in the map.
                modules.put(module.getName(), module);
            }
        }
        // Points the app at the local server before any test call; being a js() call, it also runs
        // report(), so its effects are printed first.
        js("saveSwitchSchoolInfo", "{\"pc\":\"" + server.baseUrl() + "\"}");
    }

    public Object js(String method, Object... args) throws Exception {
        System.out.println("JS AppActionModule." + method + Arrays.toString(args));
        NativeModule module = modules.get("AppActionModule");
        // getMethods lists public methods only, inherited ones included. The first one with this
        // name and @ReactMethod is invoked, so overloads are not told apart by argument types, and
        // invoke throws IllegalArgumentException when the arguments do not fit.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                Object result = candidate.invoke(module, args);
                // Void methods return null here, so only real return values are printed.
                if (result != null) {
                    System.out.println("  -> " + result);
                }
                report();
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    public void report() throws Exception {
        // Runs the queued main-thread work first, so toasts, dialogs and activity starts posted by
        // the call are seen below.
        shadowOf(Looper.getMainLooper()).idle();
        // events indexes the context's emitted-event list and advances past each printed entry.
        while (events < context.emittedEvents.size()) {
            System.out.println("  event to JS: " + context.emittedEvents.get(events++));
        }
        // If several toasts appeared since the last report, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or absent dialog counts as empty text. A change to empty prints "dialog
        // closed"; an unchanged dialog prints nothing.
        String text = dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
        if (!text.equals(dialogText)) {
            System.out.println(text.isEmpty() ? "  dialog closed" : "  dialog: " + text);
            dialogText = text;
        }
        // getNextStartedActivity removes one intent per call, so any further starts wait for the
        // next report.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            started = next;
            String shown = "";
            // Intents without an explicit component are only printed. With a component, the named
            // activity is built from that intent, set up and kept in screen, so its texts can be
            // shown.
            if (next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                shown = ": " + texts(screen.getWindow().getDecorView());
            }
            System.out.println("  started " + next + " " + next.getExtras() + shown);
        }
    }

    /** The visible texts of a view tree. */
    public static String texts(View view) {
        // Drops the first word of each line along with its indentation, then joins the lines with
        // single spaces. For example, "  TextView Hello" becomes "Hello", and a line holding one
        // word vanishes.
        return Screen.describe(view).replaceAll("(?m)^ *\\w+( |$)", "").replaceAll("\n+", " ").trim();
    }

    /** A JS object: key, value, key, value... */
    public static WritableMap map(Object... keyValues) {
        WritableMap map = Arguments.createMap();
        // Reads pairs two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
        // Integer values go in as ints; any other value is cast to String.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) {
                map.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            } else {
                map.putString((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        return map;
    }

    /** Reports until background work (server, downloads) makes the condition true. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        // At most 1000 rounds of 10 ms sleep, roughly 10 s plus report time. Each round reports so
        // that main-thread callbacks from the background work get run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            report();
        }
        // Checked once more so that a condition turning true in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
