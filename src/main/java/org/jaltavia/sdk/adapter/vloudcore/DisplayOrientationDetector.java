/*
 * Reports the display rotation to a listener whenever checkOrientation finds it differs from the
 * last one reported, and only while enabled. enable runs a check at once.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.adapter.utils.Utils;

/**
 * Tells its listener when the display has turned, while enabled.
 */
public class DisplayOrientationDetector {
    public interface Listener {
        void onDisplayOrientationChanged(BRTCDef.BRTCVideoRotation rotation);
    }

    private final Context context;
    private Listener listener;
    private volatile boolean enabled;
    /**
     * -1 matches no rotation, so the first check after the first enable always reports.
     */
    private int lastRotation = -1;

    public DisplayOrientationDetector(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void enable() {
        enabled = true;
        checkOrientation();
    }

    public void disable() {
        enabled = false;
    }

    public synchronized void checkOrientation() {
        int rotation = Utils.getDisplayRotation(context);
        if (enabled && rotation != lastRotation) {
            lastRotation = rotation;
            // The rotation number is used as an index into BRTCVideoRotation's values, so their
            // order must match what getDisplayRotation returns. lastRotation is kept across
            // disable, so re-enabling at the same rotation reports nothing.
            if (listener != null) listener.onDisplayOrientationChanged(BRTCDef.BRTCVideoRotation.values()[rotation]);
        }
    }
}
