/*
 * Starts the app the way the launcher would and reports what it shows. The manifest's launch
 * intent picks the activity, and Screen prints the activity window. If a splash dialog is up,
 * Screen also prints it and saves it as start.png.
 */
package com.baijiayun.bjxiaomaaixue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): Robolectric creates MainApplication from the manifest, then this starts
 * the manifest's launcher activity, prints what the screen shows and saves a screenshot. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The cast fails if the manifest names a different application class.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is looked up by the name in the launch intent; asSubclass throws if
        // that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so its window and any
        // dialog it shows on start exist before they are described.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + app.getClass().getSimpleName() + " -> " + launcher.getSimpleName());
        System.out.println("Activity window:\n" + Screen.describe(activity.getWindow().getDecorView()));
        // This is null when no dialog was shown, and the splash part is then skipped.
        Dialog splash = ShadowDialog.getLatestDialog();
        if (splash != null && splash.isShowing()) {
            System.out.println("Splash dialog:\n" + Screen.describe(splash.getWindow().getDecorView()));
            System.out.println("Screenshot: " + Screen.save(splash.getWindow().getDecorView(), "start").getAbsolutePath());
        }
    }
}
