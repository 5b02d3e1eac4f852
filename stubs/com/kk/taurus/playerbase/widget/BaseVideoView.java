// Stand-in for the playerbase video view: plays a DataSource through android.media.MediaPlayer and shows its covers.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

import java.io.IOException;

public class BaseVideoView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    private final MediaPlayer player = new MediaPlayer();
    private final SurfaceHolder surfaceHolder;
    private final FrameLayout coverContainer;
    private DataSource dataSource;
    private ReceiverGroup receiverGroup;
    private OnVideoViewEventHandler eventHandler;
    private OnPlayerEventListener onPlayerEventListener;
    private int state = STATE_IDLE;
    private boolean startWhenPrepared;
    private int startPosition;

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putInt(OnPlayerEventListener.KEY_CURRENT, player.getCurrentPosition());
            bundle.putInt(OnPlayerEventListener.KEY_DURATION, player.getDuration());
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
            postDelayed(this, 1000);
        }
    };

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Video is drawn on a SurfaceView here, while PlayerBase renders through a TextureView
        // unless another render type is chosen.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        addView(surfaceView);
        coverContainer = new FrameLayout(context);
        addView(coverContainer);
        player.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            if (startPosition > 0) {
                mp.seekTo(startPosition);
            }
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> setState(STATE_PLAYBACK_COMPLETE));
        player.setOnErrorListener((mp, what, extra) -> {
            // A player error shows only as a change to STATE_ERROR here, while PlayerBase also
            // sends an error event to its covers and error listener.
            setState(STATE_ERROR);
            return true;
        });
    }

    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        this.receiverGroup = receiverGroup;
        coverContainer.removeAllViews();
        for (BaseCover cover : receiverGroup.getReceivers()) {
            coverContainer.addView(cover.getView());
            cover.attach(this);
        }
    }

    public void setEventHandler(OnVideoViewEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        this.onPlayerEventListener = onPlayerEventListener;
    }

    /** A cover's event, handed to the event handler. */
    public void onCoverEvent(int eventCode, Bundle bundle) {
        if (eventHandler != null) {
            eventHandler.onAssistHandle(this, eventCode, bundle);
        }
    }

    /** Opens the source and prepares it; start() plays it once prepared. */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        startWhenPrepared = false;
        startPosition = 0;
        Bundle bundle = new Bundle();
        bundle.putString(OnPlayerEventListener.KEY_TITLE, dataSource.getTitle());
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
        player.reset();
        try {
            player.setDataSource(dataSource.getData());
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
            return;
        }
        setState(STATE_INITIALIZED);
        player.prepareAsync();
    }

    public void start() {
        startWhenPrepared = true;
        if (isInPlaybackState()) {
            player.start();
            setState(STATE_STARTED);
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            player.start();
            setState(STATE_STARTED);
        }
    }

    public void seekTo(int msc) {
        if (isInPlaybackState()) {
            player.seekTo(msc);
        }
    }

    /** Lets go of the source; rePlay opens it again. */
    public void stop() {
        player.reset();
        setState(STATE_STOPPED);
    }

    /** Opens the last data source again and plays it from msc. */
    public void rePlay(int msc) {
        if (dataSource != null) {
            setDataSource(dataSource);
            startPosition = msc;
            start();
        }
    }

    public void stopPlayback() {
        removeCallbacks(timer);
        surfaceHolder.removeCallback(this);
        player.release();
        state = STATE_IDLE;
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public int getState() {
        return state;
    }

    public boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETE;
    }

    private void setState(int state) {
        this.state = state;
        removeCallbacks(timer);
        if (state == STATE_STARTED) {
            post(timer);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(OnPlayerEventListener.KEY_STATE, state);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STATE_CHANGE, bundle);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (receiverGroup != null) {
            for (BaseCover cover : receiverGroup.getReceivers()) {
                cover.onPlayerEvent(eventCode, bundle);
            }
        }
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }
}
