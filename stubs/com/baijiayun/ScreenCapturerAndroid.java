// Stand-in for the WebRTC fork's ScreenCapturerAndroid (com.baijiayun): captures nothing.
package com.baijiayun;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends VideoCapturer {
    /**
     * Both arguments are ignored; WebRTC's keeps them to open the projection.
     */
    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
    }
}
