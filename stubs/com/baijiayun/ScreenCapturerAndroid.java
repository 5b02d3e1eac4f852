// Stand-in for the WebRTC fork's ScreenCapturerAndroid (com.baijiayun): captures nothing; the projection ends with it.
package com.baijiayun;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends VideoCapturer {
    private final MediaProjection.Callback callback;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void dispose() {
        super.dispose();
        // the projection ends with the capturer
        callback.onStop();
    }
}
