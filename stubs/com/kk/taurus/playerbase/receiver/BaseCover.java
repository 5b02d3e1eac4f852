// Stand-in for the playerbase cover: a view over the video that gets player events and sends requests to the video view.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.widget.BaseVideoView;

public abstract class BaseCover {
    private final View view;
    private BaseVideoView videoView;
    ReceiverGroup group;

    public BaseCover(Context context) {
        view = onCreateCoverView(context);
    }

    protected abstract View onCreateCoverView(Context context);

    /** Player events: OnPlayerEventListener.PLAYER_EVENT_*. */
    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    /** Called when the cover joins a video view and after each change of the group values. */
    public void onGroupValueChanged() {
    }

    /** Called by the video view that shows this cover. */
    public void attach(BaseVideoView videoView) {
        this.videoView = videoView;
        onGroupValueChanged();
    }

    public View getView() {
        return view;
    }

    public ReceiverGroup.GroupValue getGroupValue() {
        return group.getGroupValue();
    }

    public void setCoverVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /** Hands an event to the video view's OnVideoViewEventHandler. */
    public void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (videoView != null) {
            videoView.onCoverEvent(eventCode, bundle);
        }
    }

    public void requestPause(Bundle bundle) {
        notifyReceiverEvent(OnVideoViewEventHandler.CODE_REQUEST_PAUSE, bundle);
    }

    public void requestResume(Bundle bundle) {
        notifyReceiverEvent(OnVideoViewEventHandler.CODE_REQUEST_RESUME, bundle);
    }

    /** The bundle holds OnVideoViewEventHandler.KEY_POSITION (ms). */
    public void requestSeek(Bundle bundle) {
        notifyReceiverEvent(OnVideoViewEventHandler.CODE_REQUEST_SEEK, bundle);
    }

    public void requestRetry(Bundle bundle) {
        notifyReceiverEvent(OnVideoViewEventHandler.CODE_REQUEST_RETRY, bundle);
    }
}
