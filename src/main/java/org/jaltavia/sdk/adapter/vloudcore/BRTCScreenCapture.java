/*
 * Runs screen sharing as a message handshake with the owner's handler. start sets enabled and asks
 * for setup, and the owner calls doScreenSetup. The consent answer comes back through
 * ProjectionActivity as a grant or reject message, and the owner then calls initProjection or
 * rejectProjection. setHandler must come before start, stop or any consent answer, since each of
 * them sends to that handler.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.utils.LogUtil;
import org.jaltavia.sdk.BRTCListener;

/**
 * Screen sharing: asks for the projection through ProjectionActivity and drives the owner's handler with
 * MSG_SCREEN_SETUP (3, ask), then MSG_SCREEN_INIT_PROJECTION (2, granted: arg1 result code, arg2 request code,
 * obj the grant) or MSG_SCREEN_REJECT (5), and MSG_SCREEN_STOP (4).
 */
public class BRTCScreenCapture {
    public enum SCREEN_SHARE_ERROR_CODE { NO_ERROR, OS_VERSION_UNSUPPORT, ALREADY_STARTED }

    public static final int MSG_SCREEN_INIT_PROJECTION = 2, MSG_SCREEN_SETUP = 3, MSG_SCREEN_STOP = 4, MSG_SCREEN_REJECT = 5;
    private static final int REQUEST_PROJECTION = 1001;
    /**
     * Only one request can wait for consent. A second doScreenSetup before the answer takes over
     * the slot, and the activity clears it once it has read it.
     */
    private static volatile BRTCScreenCapture pending;

    private final Context context;
    private Handler handler;
    private BRTCListener eventHandler;
    private volatile boolean enabled, paused;
    private ScreenCapturerAndroid capturer;
    private View floatingView;

    public BRTCScreenCapture(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setEventHandler(BRTCListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SCREEN_SHARE_ERROR_CODE start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return SCREEN_SHARE_ERROR_CODE.OS_VERSION_UNSUPPORT;
        if (enabled) return SCREEN_SHARE_ERROR_CODE.ALREADY_STARTED;
        // enabled is set before the setup message is sent, so a second start in between returns
        // ALREADY_STARTED instead of asking twice.
        enabled = true;
        handler.sendEmptyMessage(MSG_SCREEN_SETUP);
        return SCREEN_SHARE_ERROR_CODE.NO_ERROR;
    }

    /** Asks the user for the projection; the answer comes back through ProjectionActivity. */
    public void doScreenSetup() {
        pending = this;
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as the
        // application context.
        context.startActivity(new Intent(context, ProjectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onProjectionResult(int requestCode, int resultCode, Intent data) {
        // A stop before the answer clears enabled, which turns even a granted answer into a
        // reject, so no capturer is made for a share that has already ended.
        if (resultCode == Activity.RESULT_OK && data != null && enabled) {
            handler.obtainMessage(MSG_SCREEN_INIT_PROJECTION, resultCode, requestCode, data).sendToTarget();
        } else {
            handler.sendEmptyMessage(MSG_SCREEN_REJECT);
        }
    }

    public ScreenCapturerAndroid initProjection(int resultCode, int requestCode, Intent data) {
        LogUtil.i("BRTCScreenCapture", "Projection granted (" + resultCode + ", " + requestCode + ")");
        paused = false;
        // When the projection ends from outside, the callback runs stop. stop sends
        // MSG_SCREEN_STOP only while enabled is still set, so a share that is already stopped is
        // not stopped twice.
        capturer = new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stop();
            }
        });
        if (eventHandler != null) eventHandler.onScreenCaptureStarted();
        return capturer;
    }

    public void rejectProjection() {
        enabled = false;
        hideFloatingWindow();
        if (eventHandler != null) eventHandler.onError(-1308, "Screen capture was not allowed", null);
    }

    public void stop() {
        // Only the first stop after a start sends MSG_SCREEN_STOP; later calls return at once.
        if (!enabled) return;
        enabled = false;
        handler.sendEmptyMessage(MSG_SCREEN_STOP);
    }

    public void pause() {
        // Reads the field once, so a concurrent initProjection cannot swap the capturer between
        // the null check and the call.
        ScreenCapturerAndroid c = capturer;
        paused = true;
        if (c != null) c.stopCapture();
    }

    public void resume() {
        ScreenCapturerAndroid c = capturer;
        // Only a paused capture is restarted, at the current display size in pixels and 15 frames
        // per second; paused is cleared either way.
        if (paused && c != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            c.startCapture(metrics.widthPixels, metrics.heightPixels, 15);
        }
        paused = false;
    }

    public void showFloatingWindow(View view) {
        hideFloatingWindow();
        // From Android O on, the overlay type is TYPE_APPLICATION_OVERLAY, and TYPE_PHONE before
        // that; FLAG_NOT_FOCUSABLE keeps key input going to the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        try {
            windowManager().addView(view, params);
            floatingView = view;
        } catch (RuntimeException e) {
            LogUtil.w("BRTCScreenCapture", "Cannot show the floating window: " + e);
        }
    }

    public void hideFloatingWindow() {
        if (floatingView != null) {
            windowManager().removeView(floatingView);
            floatingView = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Shows the system's screen capture consent and hands the answer to the capture that asked. */
    public static class ProjectionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // The consent screen is started from this activity because startActivityForResult
            // needs an Activity, while the capture holds only a Context.
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_PROJECTION);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The request code is not checked here. Whatever answer arrives goes to the waiting
            // capture, and the activity then finishes in every case.
            BRTCScreenCapture capture = pending;
            pending = null;
            if (capture != null) capture.onProjectionResult(requestCode, resultCode, data);
            finish();
        }
    }
}
