/*
 * Binds a ControllerCover's view fields to children of a source view and routes clicks on the
 * back, play-state and screen-switch icons to its onViewClick. The constructor looks up each
 * required view inside source, casts it to the field's widget type, and keeps the three clickable
 * views in its own fields so their listeners can be removed later. unbind may run only once: it
 * clears the stored target first, then nulls every bound field and detaches the three listeners.
 */
package com.baijiayun.bjxiaomaaixue.video.cover;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.baijiayun.bjxiaomaaixue.R;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ControllerCover_ViewBinding implements Unbinder {
  private ControllerCover target;

  /**
   * Kept only so unbind can detach the back icon's click listener; the two view fields below do
   * the same for the play-state and screen-switch icons.
   */
  private View view7f0902e4;

  private View view7f0902e5;

  private View view7f0902e7;

  @UiThread
  public ControllerCover_ViewBinding(final ControllerCover target, View source) {
    this.target = target;

    target.mTopContainer = Utils.findRequiredView(source, R.id.cover_player_controller_top_container, "field 'mTopContainer'");
    target.mBottomContainer = Utils.findRequiredView(source, R.id.cover_player_controller_bottom_container, "field 'mBottomContainer'");
    View view;
    // Fetched once as a plain View so the same instance is both cast into mBackIcon and given the
    // click listener; the description string names both uses so a missing id produces a clear
    // error.
    view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_back_icon, "field 'mBackIcon' and method 'onViewClick'");
    target.mBackIcon = Utils.castView(view, R.id.cover_player_controller_image_view_back_icon, "field 'mBackIcon'", ImageView.class);
    view7f0902e4 = view;
    // All three listeners call the same onViewClick, so the target has to tell the icons apart by
    // the clicked view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_video_title, "field 'mTopTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_play_state, "field 'mStateIcon' and method 'onViewClick'");
    target.mStateIcon = Utils.castView(view, R.id.cover_player_controller_image_view_play_state, "field 'mStateIcon'", ImageView.class);
    view7f0902e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mCurrTime = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_curr_time, "field 'mCurrTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_total_time, "field 'mTotalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_switch_screen, "field 'mSwitchScreen' and method 'onViewClick'");
    target.mSwitchScreen = Utils.castView(view, R.id.cover_player_controller_image_view_switch_screen, "field 'mSwitchScreen'", ImageView.class);
    view7f0902e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mBottomSeekBar = Utils.findRequiredViewAsType(source, R.id.cover_bottom_seek_bar, "field 'mBottomSeekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControllerCover target = this.target;
    // A second call finds the target already null and throws instead of touching fields that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopContainer = null;
    target.mBottomContainer = null;
    target.mBackIcon = null;
    target.mTopTitle = null;
    target.mStateIcon = null;
    target.mCurrTime = null;
    target.mTotalTime = null;
    target.mSwitchScreen = null;
    target.mSeekBar = null;
    target.mBottomSeekBar = null;

    // The anonymous listeners capture the target, so leaving them attached would keep the cover
    // reachable through these views after unbinding.
    view7f0902e4.setOnClickListener(null);
    view7f0902e4 = null;
    view7f0902e5.setOnClickListener(null);
    view7f0902e5 = null;
    view7f0902e7.setOnClickListener(null);
    view7f0902e7 = null;
  }
}
