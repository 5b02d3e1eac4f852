// Stand-in for the playerbase video view event handler: turns the covers' requests into calls on the video view.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.widget.BaseVideoView;

public class OnVideoViewEventHandler {
    public static final int CODE_REQUEST_PAUSE = -66001;
    public static final int CODE_REQUEST_RESUME = -66003;
    public static final int CODE_REQUEST_SEEK = -66005;
    public static final int CODE_REQUEST_RETRY = -66007;
    public static final String KEY_POSITION = "position";

    /** Every cover event comes here; the requests above act on the video view, other codes are the app's. */
    public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case CODE_REQUEST_PAUSE:
                videoView.pause();
                break;
            case CODE_REQUEST_RESUME:
                videoView.resume();
                break;
            case CODE_REQUEST_SEEK:
                videoView.seekTo(bundle.getInt(KEY_POSITION));
                break;
            case CODE_REQUEST_RETRY:
                requestRetry(videoView, bundle);
                break;
        }
    }

    /** Opens the data source again and plays it from the start. */
    public void requestRetry(BaseVideoView videoView, Bundle bundle) {
        // The bundle is ignored here and playback always restarts at 0, while PlayerBase's handler
        // replays from the position the bundle carries.
        videoView.rePlay(0);
    }
}
