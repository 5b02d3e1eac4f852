/*
 * Serves as the engine's VideoSink for local frames, forwarding each frame's width and height to
 * the current listener or dropping it.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.webrtc.sdk.VloudStream;

/**
 * Passes the local camera frames to the application's frame listener, when it has one.
 */
public class BRTCVideoFrameListener implements VloudStream.VideoSink {
    private volatile BRTCListener.BRTCVideoFrameListener listener;

    public void setListener(BRTCListener.BRTCVideoFrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFrame(int width, int height) {
        // Read once, so a concurrent setListener(null) cannot null it between the check and the
        // call.
        BRTCListener.BRTCVideoFrameListener l = listener;
        if (l != null) l.onProcessVideoFrame(width, height);
    }
}
