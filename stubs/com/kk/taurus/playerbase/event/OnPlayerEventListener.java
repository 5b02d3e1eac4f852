// Stand-in for the playerbase player event listener: the events a video view hands to its covers and listener.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    /** A data source was set; the bundle holds KEY_TITLE. */
    int PLAYER_EVENT_ON_DATA_SOURCE_SET = -99001;
    /** The player's state changed; the bundle holds KEY_STATE (BaseVideoView.STATE_*). */
    int PLAYER_EVENT_ON_STATE_CHANGE = -99002;
    /** Once a second while playing; the bundle holds KEY_CURRENT and KEY_DURATION (ms). */
    int PLAYER_EVENT_ON_TIMER_UPDATE = -99003;

    String KEY_TITLE = "title";
    String KEY_STATE = "state";
    String KEY_CURRENT = "current";
    String KEY_DURATION = "duration";

    void onPlayerEvent(int eventCode, Bundle bundle);
}
