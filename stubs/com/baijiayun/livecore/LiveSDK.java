// Stand-in for the live-class core SDK's entry point (the maker's SDK, not fetched): the deploy prefix and entering a room.
package com.baijiayun.livecore;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiayun.livecore.models.LPUserModel;

public class LiveSDK {

    /** Prefix of the school's private deploy, set before a room is entered or a download SDK is made. */
    public static String customEnvironmentPrefix;

    public interface LPLaunchListener {
        void onLaunchSuccess(LiveRoom liveRoom);

        void onLaunchError(String message);
    }

    /** How long the server takes to answer an enter request. */
    public static final long ENTER_ROOM_MILLIS = 500;

    /**
     * Enters room {@code code} as the user {@code name} / {@code number}. The answer comes on the
     * main thread after {@link #ENTER_ROOM_MILLIS}, as the server's would; a room needs a code and
     * a named, numbered user.
     */
    public static void enterRoom(String code, String name, String number, LPLaunchListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(code)) {
                listener.onLaunchError("room code is empty");
            } else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                listener.onLaunchError("user name or number is empty");
            } else {
                listener.onLaunchSuccess(new LiveRoom(code, new LPUserModel(number, name)));
            }
        }, ENTER_ROOM_MILLIS);
    }
}
