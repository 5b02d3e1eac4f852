/*
 * A playerbase cover that draws the playback controls over the video. Player events set the title,
 * the play/pause icon, the two times and both seek bars. Group values decide whether the top bar
 * may appear and which screen icon is selected. Tapping the view toggles controllerShown, which
 * swaps the full bottom bar for a thin progress bar. Button clicks become pause, resume or seek
 * requests to the player, or receiver events for the page to handle.
 */
package com.baijiayun.bjxiaomaaixue.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.bjxiaomaaixue.R;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import java.util.Locale;

/**
 * desc: 控制层：标题与返回、播放/暂停、时间与进度、横竖屏切换；点击画面显示或收起
 */
public class ControllerCover extends BaseCover {
    View mTopContainer;
    View mBottomContainer;
    ImageView mBackIcon;
    TextView mTopTitle;
    ImageView mStateIcon;
    TextView mCurrTime;
    TextView mTotalTime;
    ImageView mSwitchScreen;
    SeekBar mSeekBar;
    SeekBar mBottomSeekBar;

    /**
     * Remembered so onGroupValueChanged can reapply the current toggle after the group values
     * change.
     */
    private boolean controllerShown = true;

    public ControllerCover(Context context) {
        super(context);
        // The binding must run before the fields are used below, or mSeekBar would still be null.
        new ControllerCover_ViewBinding(this, getView());
        getView().setOnClickListener(v -> showController(!controllerShown));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends. The progress is in milliseconds because the bar's
                // max is set to the duration.
                Bundle bundle = new Bundle();
                bundle.putInt(OnVideoViewEventHandler.KEY_POSITION, seekBar.getProgress());
                requestSeek(bundle);
            }
        });
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.video_cover_controller, null);
    }

    @Override
    public void onGroupValueChanged() {
        // Reapplies visibility because controller_top_enable may have changed.
        showController(controllerShown);
        mSwitchScreen.setSelected(getGroupValue().getBoolean("isLandscape"));
    }

    private void showController(boolean shown) {
        controllerShown = shown;
        // The top bar shows only while the toggle is on and controller_top_enable is true.
        mTopContainer.setVisibility(shown && getGroupValue().getBoolean("controller_top_enable") ? View.VISIBLE : View.GONE);
        mBottomContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The thin bottom bar does the opposite, keeping progress visible while the controls are
        // hidden.
        mBottomSeekBar.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                mTopTitle.setText(bundle.getString(OnPlayerEventListener.KEY_TITLE));
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_STATE_CHANGE:
                // 选中：正在播放，图标为暂停
                mStateIcon.setSelected(bundle.getInt(OnPlayerEventListener.KEY_STATE) == BaseVideoView.STATE_STARTED);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE:
                // Times arrive in milliseconds; both bars take the duration as max, so bar
                // positions match seek positions one to one.
                int current = bundle.getInt(OnPlayerEventListener.KEY_CURRENT);
                int duration = bundle.getInt(OnPlayerEventListener.KEY_DURATION);
                mCurrTime.setText(formatTime(current));
                mTotalTime.setText(formatTime(duration));
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(current);
                mBottomSeekBar.setMax(duration);
                mBottomSeekBar.setProgress(current);
                break;
        }
    }

    private static String formatTime(int ms) {
        // Minutes are not capped at 60: 3725000 ms is 3725 s, shown as 62:05.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.cover_player_controller_image_view_back_icon) {
            // 返回
            notifyReceiverEvent(-100, null);
        } else if (id == R.id.cover_player_controller_image_view_play_state) {
            // The choice uses the icon state last set by a STATE_CHANGE event rather than asking
            // the player.
            if (mStateIcon.isSelected()) {
                // 用户暂停
                requestPause(null);
            } else {
                requestResume(null);
            }
        } else if (id == R.id.cover_player_controller_image_view_switch_screen) {
            // 横竖屏切换
            notifyReceiverEvent(-104, null);
        }
    }
}
