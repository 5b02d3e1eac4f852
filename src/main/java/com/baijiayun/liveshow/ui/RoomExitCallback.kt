/*
 * Room-exit callback that finishes the activity whether exit proceeds or is cancelled.
 */
package com.baijiayun.liveshow.ui

class RoomExitCallback(val activity: LiveShowActivity) : LiveShowSDKWithUI.LPRoomExitCallback {
    override fun exit() {
        activity.finish()
    }

    override fun cancel() {
        activity.finish()
    }
}
