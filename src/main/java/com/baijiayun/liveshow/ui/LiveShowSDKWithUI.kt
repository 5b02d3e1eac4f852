/*
 * A process-wide setting for the host app: LiveShowActivity reads roomExitListener on every back
 * press, and @JvmStatic gives Java callers static accessors.
 */
package com.baijiayun.liveshow.ui

import android.content.Context

/** What the host app may set on the live-show screen. */
object LiveShowSDKWithUI {
    /** How the host ends a request to leave the room. */
    interface LPRoomExitCallback {
        fun exit()

        fun cancel()
    }

    /** The exit hook: when set, leaving the room is handed to it with a callback; else the room closes at once. */
    @JvmStatic
    var roomExitListener: ((Context, LPRoomExitCallback) -> Unit)? = null
}
