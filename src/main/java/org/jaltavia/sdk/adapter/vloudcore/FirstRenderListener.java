/*
 * Pairs a canvas with a callback so that only the first frame's size goes through; the rendered
 * flag drops every later frame.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;

/**
 * Passes the size of the first frame a canvas shows to its callback, once.
 */
public class FirstRenderListener {
    private final RenderCallback callback;
    private final BRTCAdaptCanvas canvas;
    private boolean rendered;

    public FirstRenderListener(RenderCallback callback, BRTCAdaptCanvas canvas) {
        this.callback = callback;
        this.canvas = canvas;
    }

    public synchronized void onFrame(int width, int height) {
        // Synchronized so two frames arriving together cannot both pass the check.
        if (!rendered) {
            rendered = true;
            callback.onFrameSize(width, height, canvas);
        }
    }
}
