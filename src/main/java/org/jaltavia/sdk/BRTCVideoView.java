/*
 * Wraps a View supplied by the subclass, together with the context it was made with and an
 * attached name, which toString and setEnableVideoColored use.
 */
package org.jaltavia.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A view that shows one user's video.
 */
public abstract class BRTCVideoView {
    private final Context context;
    private String attachedName;

    protected BRTCVideoView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View getView();

    /** Names the user (local ones with a "local_" prefix) whose video the view shows. */
    public void setAttachedName(String name) {
        attachedName = name;
    }

    /** A debug aid: tints the view's background in a colour of its user, so views of different users tell apart. */
    public void setEnableVideoColored(boolean enable) {
        // & binds before |: masking the hash with 0x7F7F7F keeps each channel at most 127, and
        // 0xFF000000 makes the colour opaque, so hash 0x12FFAB01 gives 0xFF7F2B01. Disabled or
        // unnamed gives transparent.
        getView().setBackgroundColor(enable && attachedName != null ? 0xFF000000 | attachedName.hashCode() & 0x7F7F7F : Color.TRANSPARENT);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + attachedName + ")";
    }
}
