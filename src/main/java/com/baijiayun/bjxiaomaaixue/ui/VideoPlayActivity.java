/*
 * Plays one network video in a BaseVideoView, sized 4:3 in portrait and full screen in landscape,
 * with the URL and optional title arriving as ARouter intent extras. initView injects the extras
 * and attaches the shared receiver group and event handler to the view. processLogic then starts
 * playback, and the status view's retry runs that same start path. Orientation changes resize the
 * view, toggle full screen and the toolbar, and publish the isLandscape flag to the receivers,
 * while lifecycle callbacks pause or restart playback but respect a pause the user made.
 */
package com.baijiayun.bjxiaomaaixue.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseAppActivity;
import com.baijiayun.bjxiaomaaixue.helper.FileHelper;
import com.baijiayun.bjxiaomaaixue.video.PUtil;
import com.baijiayun.bjxiaomaaixue.video.ReceiverGroupManager;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import logging.Logger;

@Route(path = "/public/video_network")
public class VideoPlayActivity extends BaseAppActivity implements OnPlayerEventListener {
    @Autowired(name = "videoUrl")
    public String videoUrl;
    @Autowired(name = "videoName")
    public String videoName;
    private BaseVideoView mVideoView;
    /**
     * Both channels start at half volume and are applied once, in initVideo.
     */
    private float mVolumeLeft = 0.5f, mVolumeRight = 0.5f;
    /**
     * Portrait inset in pixels, computed from 2dp in initVideo; updateVideo reads it, so it has to
     * be set before the first layout update.
     */
    private int margin;
    private ReceiverGroup mReceiverGroup;

    /**
     * Auto injection is turned off; initView injects explicitly, so the extras are filled before
     * the title and the player read them.
     */
    @Override
    public boolean needAutoInject() {
        return false;
    }

    @Override
    public int bindContentViewLayoutId() {
        return R.layout.xmax_public_activity_video_play;
    }

    /**
     * Retry builds a new data source from videoUrl and starts again through processLogic.
     */
    private void onRetryClicked(View v) {
        processLogic(null);
    }

    private void initPlay() {
        DataSource ds = new DataSource(videoUrl);
        ds.setTitle(videoName);
        mVideoView.setDataSource(ds);
        mVideoView.start();
    }

    /**
     * Order matters: mVideoView and margin are assigned before updateVideo reads them, and the
     * top-controller flag is put into the group before the group is attached to the view.
     */
    private void initVideo() {
        mVideoView = findViewById(R.id.baseVideoView);
        margin = PUtil.dp2px(2f);
        updateVideo(false);

        mReceiverGroup = ReceiverGroupManager.get().getReceiverGroup(this);

        mReceiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        mVideoView.setReceiverGroup(mReceiverGroup);
        mVideoView.setEventHandler(onVideoViewEventHandler);
        mVideoView.setOnPlayerEventListener(this);

        mVideoView.setVolume(mVolumeLeft, mVolumeRight);
    }

    private void updateVideo(boolean isLandscape) {
        // The cast assumes the video view's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        if (isLandscape) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
        } else {
            // Width is the screen width minus both margins, and height is three quarters of it
            // with integer truncation; for example, a 1080px screen with a 6px margin gives 1068
            // by 801.
            params.width = PUtil.getScreenW(this) - margin * 2;
            params.height = (params.width) * 3 / 4;
            params.setMargins(margin, margin, margin, margin);
        }
        mVideoView.setLayoutParams(params);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        Logger.log("video play videoUrl" + videoUrl);
        // With no name extra, the title falls back to the file name taken from the URL.
        setPageTitle(videoName == null ? FileHelper.getFileName(videoUrl) : videoName);
        getTitleTextView().setPadding(0, 0, 0, 0);
        initVideo();
    }

    @Override
    public void processLogic(Bundle savedInstanceState) {
        initPlay();
    }

    @Override
    public void registerListener() {
        mStatusView.setOnRetryClickListener(v -> onRetryClicked(v));
    }

    /**
     * Set only in onConfigurationChanged, so it tracks the orientation that was applied, not one
     * that was merely requested.
     */
    private boolean isLandscape;

    @Override
    public void onBackPressedSupport() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            super.onBackPressedSupport();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            updateVideo(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            isLandscape = false;
            updateVideo(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setToolBarVisible(!isLandscape);

        // Stores the flag in the group's shared values, where receivers can read it.
        mReceiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Added to the window before super.onCreate, so the screen stays awake for the whole life
        // of the activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initView has created the view.
        if (mVideoView != null)
            mVideoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView == null) {
            return;
        }
        // 6: playback complete
        if (mVideoView.getState() == BaseVideoView.STATE_PLAYBACK_COMPLETE) {
            return;
        }
        // A player in a playback state is paused so it keeps its position; otherwise it is
        // stopped.
        if (mVideoView.isInPlaybackState()) {
            mVideoView.pause();
        } else {
            mVideoView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView == null) {
            return;
        }
        // 6: playback complete
        if (mVideoView.getState() == BaseVideoView.STATE_PLAYBACK_COMPLETE) {
            return;
        }
        if (mVideoView.isInPlaybackState()) {
            // Playback resumes only if the pause came from onPause and not from the user's own
            // pause control.
            if (!userPause) {
                mVideoView.resume();
            }
        } else {
            // A player that was stopped in onPause restarts from position 0.
            mVideoView.rePlay(0);
        }
    }

    /**
     * Set and cleared by the user's pause and resume requests in the event handler; onResume reads
     * it.
     */
    private boolean userPause;

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    /**
     * Maps control events from the player's receivers to activity actions, after the base handler
     * has processed each event.
     */
    private OnVideoViewEventHandler onVideoViewEventHandler = new OnVideoViewEventHandler() {

        @Override
        public void onAssistHandle(BaseVideoView baseAssist, int eventCode, Bundle bundle) {
            super.onAssistHandle(baseAssist, eventCode, bundle);
            switch (eventCode) {
                // toggle full screen
                case -104:
                    // Requests the opposite of the current orientation; isLandscape changes only
                    // later, in onConfigurationChanged.
                    setRequestedOrientation(isLandscape
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                // back: leave full screen first, then close
                case -100:
                    if (isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        finish();
                    }
                    break;
                // paused by the user
                case OnVideoViewEventHandler.CODE_REQUEST_PAUSE:
                    userPause = true;
                    break;
                // resumed by the user
                case OnVideoViewEventHandler.CODE_REQUEST_RESUME:
                    userPause = false;
                    break;
                case -111:
                    mVideoView.stop();
                    break;
            }
        }

        @Override
        public void requestRetry(BaseVideoView baseVideoView, Bundle bundle) {
            // The retry goes to the base handler only while this activity is the top activity, so
            // a hidden screen does not restart the stream.
            if (PUtil.isTopActivity(VideoPlayActivity.this))
                super.requestRetry(baseVideoView, bundle);

        }
    };
}
