/*
 * Toggles its own visibility from player events: it hides when a new data source is set and shows,
 * then reports to the page, when the state becomes STATE_ERROR. A click in onViewClick asks the
 * player to retry.
 */
package com.baijiayun.bjxiaomaaixue.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.bjxiaomaaixue.R;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.widget.BaseVideoView;

/**
 * desc: 错误层：播放出错时显示并通知页面（-111），重试时重新打开视频；设置新数据源时收起
 */
public class ErrorCover extends BaseCover {
    TextView mInfo;
    TextView mRetry;

    public ErrorCover(Context context) {
        super(context);
        new ErrorCover_ViewBinding(this, getView());
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.video_cover_error, null);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            setCoverVisibility(View.GONE);
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_STATE_CHANGE
                && bundle.getInt(OnPlayerEventListener.KEY_STATE) == BaseVideoView.STATE_ERROR) {
            setCoverVisibility(View.VISIBLE);
            notifyReceiverEvent(-111, null);
        }
    }

    void onViewClick(View v) {
        requestRetry(null);
    }
}
