/*
 * Gives the application a FrameLayout it can place at once, before any engine canvas exists; the
 * SDK later records the canvas it made for this view with setCanvas, and getCanvas returns null
 * until then.
 */
package org.jaltavia.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import org.jaltavia.sdk.BRTCVideoView;

/**
 * The video view an application places: a frame that holds the engine's own canvas once the SDK sets one up.
 */
public class BRTCAdaptCanvas extends BRTCVideoView {
    private final FrameLayout layout;
    private BRTCVideoView canvas;

    public BRTCAdaptCanvas(Context context) {
        super(context);
        layout = new FrameLayout(context);
    }

    @Override
    public View getView() {
        return layout;
    }

    public BRTCVideoView getCanvas() {
        return canvas;
    }

    public void setCanvas(BRTCVideoView canvas) {
        this.canvas = canvas;
    }
}
