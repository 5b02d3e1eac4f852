/*
 * Checks two start-up behaviours of MainActivity. The splash dialog shown on launch goes away only
 * when the main looper runs the hide, even when hideSplashDialog is called from another thread.
 * ScreenStatusReceiver turns screen on and off broadcasts into BJYVideoPlayerEvent posts, but only
 * while it is registered.
 */
package com.baijiayun.bjxiaomaaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.baijiayun.bjxiaomaaixue.event.BJYVideoPlayerEvent;
import com.baijiayun.bjxiaomaaixue.service.ScreenStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashUntilHiddenFromAnotherThread() throws Exception {
        MainApplication app = MainApplication.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be MainActivity; otherwise the rest of the test would drive
        // the wrong screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());

        // A plain thread stands in for a caller that is not on the main thread, and join makes
        // sure the call has returned before the check.
        Thread js = new Thread(activity::hideSplashDialog);
        js.start();
        js.join();
        // The dialog is still showing because the hide waits on the main looper rather than
        // running on the calling thread; idling the looper runs it.
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void screenOnAndOffArePostedOnTheBusWhileRegistered() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Boolean> events = new ArrayList<>();
        EventBus.getInstance().subscribe(activity, BJYVideoPlayerEvent.class, e -> events.add(e.isPlay()));
        ScreenStatusReceiver receiver = ScreenStatusReceiver.getInstance();
        MainApplication app = MainApplication.getApplication();

        receiver.registSreenStatusReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Battery low is not a screen event and adds nothing, so the expected list is off then on,
        // as false then true.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), events);

        receiver.unRegistSreenStatusReceiver(app);
        // A second unregister in a row must not throw.
        receiver.unRegistSreenStatusReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at two, because the SCREEN_ON sent after unregistering reaches no one.
        assertEquals(2, events.size());
    }
}
