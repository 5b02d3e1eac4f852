/*
 * Tests the video screen, started through the same router path the app uses. start() registers
 * fake media info with the media player shadow when the URL should play, navigates the route with
 * the URL and name, and builds VideoPlayActivity from the intent the router started. It then idles
 * the main looper so player callbacks run. Tests then drive the activity through controller
 * lifecycle calls, clicks on the player cover's views and configuration changes, checking
 * BaseVideoView's state and layout. controller, activity and video are set only by start().
 */
package com.baijiayun.bjxiaomaaixue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baijiayun.bjxiaomaaixue.R;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** The video screen, started through the router as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * The path serves as the data-source key for the fake media info, and its file name is the
     * title fallback checked in titleFallsBackToTheFileName.
     */
    private static final String MEDIA = new File("target/lesson-01.mp4").getAbsolutePath();

    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;
    private BaseVideoView video;

    private void start(String url, String name, boolean playable) {
        if (playable) {
            // MediaInfo(65000, 0) means a 65 s duration with no preparation delay, hence the total
            // time of 01:05. Without this info the URL cannot play, which the error-cover test
            // relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        }
        ARouter.getInstance().build("/public/video_network").withString("videoUrl", url).withString("videoName", name).navigation();
        // The router starts the activity on the application, so the shadow records that intent,
        // and building from it gives the activity the router's extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.baseVideoView);
        // Runs main-thread work posted during setup, such as the player's callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Lets work posted by the click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rotate(String qualifier) {
        // Qualifiers alone only change resources; configurationChange then hands the new
        // configuration to the activity, as a rotation would.
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    @Test
    public void playsWithTitleTimesAndPortraitBox() {
        start(MEDIA, "第一课", true);
        // Moves the clock 2.5 s so playback has progressed; the current time shows 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertEquals(BaseVideoView.STATE_STARTED, video.getState());
        assertEquals("第一课", activity.getTitleTextView().getText().toString());
        assertEquals("第一课", text(R.id.cover_player_controller_text_view_video_title));
        assertEquals("00:02", text(R.id.cover_player_controller_text_view_curr_time));
        assertEquals("01:05", text(R.id.cover_player_controller_text_view_total_time));
        // portrait: a 4:3 box inside 2dp margins of the 320px screen
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        // 320 − 4 = 316 wide, and 316 * 3 / 4 = 237 high in integer division. Margins read 2 px
        // because the default test density maps 1 dp to 1 px.
        assertEquals(320 - 2 * 2, params.width);
        assertEquals(316 * 3 / 4, params.height);
        assertEquals(2, params.leftMargin);
    }

    @Test
    public void titleFallsBackToTheFileName() {
        start(MEDIA, null, true);
        // With no name, the title is the last segment of the URL's path.
        assertEquals("lesson-01.mp4", activity.getTitleTextView().getText().toString());
    }

    @Test
    public void switchScreenGoesFullScreenAndBackLeavesLandscapeFirst() {
        start(MEDIA, "第一课", true);
        click(R.id.cover_player_controller_image_view_switch_screen); // -104
        // The click only requests landscape; the full-screen layout appears after rotate()
        // delivers the configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("+land");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.findViewById(R.id.cover_player_controller_image_view_switch_screen).isSelected());

        click(R.id.cover_player_controller_image_view_back_icon); // -100 in landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // While landscape has only been requested, the back key does not close the screen. It
        // closes only after the configuration is portrait again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        rotate("+port");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(316 * 3 / 4, video.getLayoutParams().height);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausesAndResumesWithTheScreenUnlessTheUserPaused() {
        start(MEDIA, "第一课", true);
        // A lifecycle pause stops playback, and the following resume restarts it.
        controller.pause();
        assertEquals(BaseVideoView.STATE_PAUSED, video.getState());
        controller.resume();
        assertEquals(BaseVideoView.STATE_STARTED, video.getState());

        click(R.id.cover_player_controller_image_view_play_state); // -66001
        assertEquals(BaseVideoView.STATE_PAUSED, video.getState());
        // A pause the user chose survives a pause/resume of the screen.
        controller.pause().resume();
        assertEquals(BaseVideoView.STATE_PAUSED, video.getState());

        // Tapping play again clears the user's pause, so the next resume restarts playback.
        click(R.id.cover_player_controller_image_view_play_state); // -66003
        controller.pause().resume();
        assertEquals(BaseVideoView.STATE_STARTED, video.getState());
    }

    @Test
    public void errorCoverStopsThePlayerAndRetryStartsAgain() {
        String url = "http://localhost/missing.mp4";
        // No media info is registered for this URL, so playback fails and the error cover shows.
        start(url, "第一课", false);
        // The retry button's parent is treated as the error cover.
        View errorCover = (View) activity.findViewById(R.id.tv_retry).getParent();
        assertEquals(View.VISIBLE, errorCover.getVisibility());
        assertEquals(BaseVideoView.STATE_STOPPED, video.getState()); // -111

        // Registering the URL now lets the retry's new attempt start playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        click(R.id.tv_retry);
        assertEquals(View.GONE, errorCover.getVisibility());
        assertEquals(BaseVideoView.STATE_STARTED, video.getState());
    }
}
