/*
 * Checks VloudRTC through its listener callbacks. Before each test, alice and bob join a room of
 * their own with automatic receiving; after it, both are destroyed and the threads settled. Each
 * test makes calls on one side, then settles or passes time, and asserts on the lines the
 * Recorders stored and on the views, volumes, sizes and positions left behind. The expected
 * numbers follow from what publish sends: a 640x360 big stream, statistics of 400 for video and 32
 * for audio, and a captured volume of 100.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import static org.jaltavia.sdk.BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientObserver;
import org.jaltavia.webrtc.sdk.VloudMusicParam;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VloudRTCTest extends RtcHarness {
    /**
     * Each new test instance takes the next number, giving "room1", "room2" and so on, so no test
     * meets members that another test left behind.
     */
    private static int rooms;
    private final String room = "room" + ++rooms;
    private final Recorder a = new Recorder("alice"), b = new Recorder("bob");
    private VloudRTC alice, bob;

    @Before
    public void enter() {
        // bob joins after alice, and each still hears the other enter, as
        // enterSwitchRoleRenewTokenLeave asserts.
        alice = enter(a, "alice", true);
        bob = enter(b, "bob", true);
    }

    @After
    public void destroy() {
        // Destroys without leaveRoom; settle runs what destroy queued before the next test starts.
        alice.destroy();
        bob.destroy();
        settle();
    }

    /** With the native log on, at the info level. */
    private VloudRTC enter(Recorder recorder, String userId, boolean autoRecvMode) {
        VloudRTC rtc = create("{\"brtc.global.config\":{\"native_log\":{\"enable\":true,\"level\":2}}}", autoRecvMode);
        rtc.setListener(recorder);
        rtc.joinRoom(room(room, userId));
        settle();
        return rtc;
    }

    private static int count(Recorder recorder, String event) {
        // Prefix match on the formatted line: count(b, "onError") counts both "[onError, -3320]"
        // and "[onError, -3319]".
        return (int) recorder.events.stream().filter(e -> e.startsWith("[" + event)).count();
    }

    @Test
    public void createConfigureListenDestroy() {
        // Created with a speaker volume of 30, which the later assertion reads back.
        VloudRTC carol = create("{\"brtc.audio.config\":{\"sdk_default_speaker_volume\":30}}", true);
        // no work thread before a join: the audio calls do nothing, the volume is 0
        carol.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
        carol.stopLocalAudio();
        assertEquals(0, carol.getAudioCaptureVolume());
        Recorder c = new Recorder("carol");
        carol.setListener(c);
        carol.joinRoom(room(room, "carol"));
        settle();
        View view = publish(carol).getCanvas().getView();
        // local_mirror 9 is clamped to both ways; nothing after a value that is no object is read
        carol.setExtraParameters("{\"brtc.video.params\":{\"local_mirror\":9},\"x\":1,\"brtc.audio.config\":{\"sdk_default_speaker_volume\":11}}");
        settle();
        // The clamped mirror value flips the preview vertically as well, giving scaleY -1.
        assertEquals(-1f, view.getScaleY(), 0);
        // The 30 from creation still stands, so the 11 placed after "x" was never applied.
        assertEquals(30, carol.getAudioPlayoutVolume());
        // carol joined the room of alice and bob with automatic receiving, so bob learns of her
        // video once she publishes.
        assertTrue(c.has("onEnterRoom") && b.has("onUserVideoAvailable", "carol", true));
        // Destroying without leaveRoom still tells bob that her video is gone.
        carol.destroy();
        settle();
        assertTrue(b.has("onUserVideoAvailable", "carol", false));
    }

    @Test
    public void enterSwitchRoleRenewTokenLeave() {
        assertTrue(a.has("onEnterRoom") && a.has("onRemoteUserEnterRoom", "bob") && b.has("onRemoteUserEnterRoom", "alice"));
        publish(alice);
        alice.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAudience);
        settle();
        // Switching to audience returns code 0 and withdraws both of alice's streams from bob.
        assertTrue(a.has("onSwitchRole", 0) && b.has("onUserVideoAvailable", "alice", false) && b.has("onUserAudioAvailable", "alice", false));
        // Cleared so the next assertion sees only what the two unmute calls produce.
        b.events.clear();
        alice.muteLocalVideo(false); // an audience member cannot unmute
        alice.muteLocalAudio(false);
        settle();
        assertTrue(b.events.isEmpty());
        // Back as anchor, the video unmute is allowed again, and bob sees her video return.
        alice.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAnchor);
        alice.muteLocalVideo(false);
        // A valid renewal, an empty renewal and a join without a user id follow. Exactly two error
        // lines result, with codes -3320 and -3319.
        bob.renewToken("fresh");
        bob.renewToken("");
        bob.joinRoom(room(room, null));
        settle();
        assertTrue(b.has("onUserVideoAvailable", "alice", true) && b.has("onError", -3320) && b.has("onError", -3319));
        assertEquals(2, count(b, "onError"));
        alice.leaveRoom();
        settle();
        // Leaving reports reason 0 to alice and to bob.
        assertTrue(a.has("onExitRoom", 0) && b.has("onRemoteUserLeaveRoom", "alice", 0));
    }

    @Test
    public void publishCamera() {
        BRTCAdaptCanvas preview = publish(alice);
        // Stream type 0, the 640x360 big stream, is reported as the first frame both locally and
        // as sent.
        assertTrue(a.has("onFirstVideoFrame", "alice", 0, 640, 360) && a.has("onSendFirstLocalVideoFrame", 0)
                && b.has("onUserVideoAvailable", "alice", true));
        // The view mirror and rotation act on the local preview: scaleX becomes -1 and rotation
        // 270.
        alice.setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL);
        alice.setLocalViewRotation(270);
        alice.setVideoEncoderMirror(true);
        alice.setVideoEncoderRotation(BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90);
        alice.setWatermark(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 0, 0.1f, 0.1f, 0.1f);
        settle();
        View view = preview.getCanvas().getView();
        assertEquals(-1f, view.getScaleX(), 0);
        assertEquals(270f, view.getRotation(), 0);
        bob.snapShotVideo("alice", BRTCVideoStreamTypeBig, b::snapshot);
        settle();
        // The 90-degree encoder rotation swaps the sent size, so bob's snapshot of the 640x360
        // camera is 360x640.
        assertTrue(b.has("onSnapShotVideo", "alice", "360x640"));
        // With video muted, bob's snapshot shows the 64x48 mute image, and the video is reported
        // unavailable.
        alice.setVideoMuteImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 5);
        alice.muteLocalVideo(true);
        settle();
        bob.snapShotVideo("alice", BRTCVideoStreamTypeBig, b::snapshot);
        settle();
        assertTrue(b.has("onUserVideoAvailable", "alice", false) && b.has("onSnapShotVideo", "alice", "64x48"));
    }

    @Test
    public void publishMicrophone() {
        publish(alice);
        // Reports every 300 ms; pass(400) runs 4 steps of 100 ms, enough for at least one report.
        bob.enableAudioVolumeEvaluation(300);
        alice.setAudioCaptureVolume(50);
        pass(400);
        assertEquals(50, alice.getAudioCaptureVolume());
        // The capture volume of 50 is what bob hears as alice=50, and the total is 50 as well.
        assertTrue(b.has("onFirstAudioFrame", "alice") && b.has("onUserVoiceVolume alice=50", 50));
        alice.setAudioPlayoutVolume(70);
        // Read back at once, without a settle.
        assertEquals(70, alice.getAudioPlayoutVolume());
        alice.setAudioRoute(BRTCDef.BRTCAudioRoute.BRTCAudioModeSpeakerphone);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone route shows up on the platform AudioManager.
        assertTrue(audio.isSpeakerphoneOn());
        alice.enableVoiceEarMonitor(true);
        alice.setVoiceEarMonitorVolume(80);
        alice.muteLocalAudio(true);
        settle();
        assertTrue(b.has("onUserAudioAvailable", "alice", false));
        alice.muteLocalAudio(false);
        // After the unmute and stop, alice still appears in bob's reports, at volume 0 with a
        // total of 0.
        alice.stopLocalAudio();
        b.events.clear();
        pass(400);
        assertTrue(b.has("onUserVoiceVolume alice=0", 0));
    }

    @Test
    public void subscribeAndRender() {
        publish(alice);
        BRTCAdaptCanvas view = canvas();
        // Stream type 0 is the big stream.
        bob.startRemoteView("alice", 0, view);
        bob.setRemoteRenderMode("alice", BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit);
        bob.setRemoteViewRotation("alice", 180);
        bob.setRemoteViewMirror("alice", BRTCVideoStreamTypeBig, BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable);
        settle();
        assertTrue(b.has("onFirstVideoFrame", "alice", 0, 640, 360));
        ImageView shown = (ImageView) view.getCanvas().getView();
        // Fit becomes FIT_CENTER on the ImageView that the canvas holds. The 180-degree rotation
        // and the enabled mirror set rotation and scaleX -1 on the same view.
        assertEquals(ImageView.ScaleType.FIT_CENTER, shown.getScaleType());
        assertEquals(180f, shown.getRotation(), 0);
        assertEquals(-1f, shown.getScaleX(), 0);
        bob.stopRemoteView("alice", 0);
        // No statistics arrive while the view runs. Over the next 4100 ms every remote entry shows
        // zero width, height and video bitrate, while audio stays at 32.
        pass(4100);
        assertTrue(b.has("remote", "alice", 0, 0, 0, 32) && !b.has("remote", "alice", 640, 360, 400, 32));
    }

    @Test
    public void muteRemoteAudioAndVideo() {
        publish(alice);
        bob.enableAudioVolumeEvaluation(100);
        // alice captures at 100, so a remote volume of 40 makes bob report alice=40.
        bob.setRemoteAudioVolume("alice", 40);
        // Muting all remote video leaves the statistics at zero size and zero video bitrate, with
        // audio still at 32.
        bob.muteAllRemoteVideoStreams(true);
        pass(4100);
        assertTrue(b.has("onUserVoiceVolume alice=40", 40) && b.has("remote", "alice", 0, 0, 0, 32));
        bob.muteAllRemoteAudio(true);
        bob.muteRemoteAudio("alice", false); // no unmute of one while all are muted
        b.events.clear();
        // Three steps of 100 ms after the clear give only zero reports.
        pass(300);
        assertTrue(b.has("onUserVoiceVolume alice=0", 0) && !b.has("onUserVoiceVolume alice=40", 40));
    }

    @Test
    public void screenShare() {
        // Nothing starts until the consent is answered; answerScreenCapture builds the consent
        // activity and returns RESULT_OK.
        alice.startScreenCapture(null, new BRTCScreenShareConfig());
        settle();
        answerScreenCapture(Activity.RESULT_OK);
        // The share reaches bob as alice's sub stream.
        assertTrue(a.has("onScreenCaptureStarted") && b.has("onUserSubStreamAvailable", "alice", true));
        alice.pauseScreenCapture();
        alice.resumeScreenCapture();
        alice.stopScreenCapture();
        settle();
        // Pause, resume and stop are each reported; stop carries reason 0.
        assertTrue(a.has("onScreenCapturePaused") && a.has("onScreenCaptureResumed") && a.has("onScreenCaptureStoped", 0));
        assertTrue(b.has("onUserSubStreamAvailable", "alice", false));
    }

    @Test
    public void backgroundMusic() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "music.wav");
        // Three seconds at 16000 bytes a second, so the duration read back is 3000 ms.
        writeWav(wav, 3);
        VloudMusicParam music = new VloudMusicParam();
        music.id = 7;
        music.path = wav.getPath();
        alice.startPlayMusic(music);
        pass(1000);
        assertEquals(3000, alice.getMusicDurationInMS(wav.getPath()));
        // The position follows the looper clock: after 1000 ms it reads about 1000, within 100.
        assertEquals(1000, alice.getMusicCurrentPosInMS(7), 100);
        alice.pausePlayMusic(7);
        pass(500);
        // Paused for 500 ms, the position stays near 1000.
        assertEquals(1000, alice.getMusicCurrentPosInMS(7), 100);
        alice.seekMusicToPosInMS(7, 2000);
        alice.setMusicSpeedRate(7, 2f);
        alice.setMusicPitch(7, 1.5f);
        alice.setAllMusicVolume(50);
        alice.setMusicPlayoutVolume(7, 60);
        alice.setMusicPublishVolume(7, 70);
        alice.resumePlayMusic(7);
        pass(200);
        // A seek to 2000 at double speed, then 200 ms, gives 2000 + 200 × 2 = 2400, within 50.
        assertEquals(2400, alice.getMusicCurrentPosInMS(7), 50);
        alice.stopPlayMusic(7);
    }

    @Test
    public void statisticsAndVolumeCallbacksKeepTheirInterval() {
        publish(alice);
        alice.enableAudioVolumeEvaluation(500);
        bob.enableAudioVolumeEvaluation(50); // raised to 100 ms
        pass(4100);
        // Local and remote statistics agree: 640x360 with video 400 and audio 32.
        assertTrue(a.has("local", 640, 360, 400, 32) && b.has("remote", "alice", 640, 360, 400, 32));
        // bob's 100 ms interval over 4100 ms gives 4100 / 100 = 41 reports. alice's 500 ms
        // interval gives 4100 / 500 = 8 whole reports. Both counts are allowed 1 either way, and
        // alice=100 is publish's captured volume.
        assertEquals(41, count(b, "onUserVoiceVolume alice=100"), 1);
        assertEquals(8, count(a, "onUserVoiceVolume alice=100"), 1);
    }

    @Test
    public void snapshotOfAUsersVideo() {
        publish(alice);
        alice.snapShotVideo("alice", BRTCVideoStreamTypeBig, a::snapshot);
        // An unknown user gets no callback at all, not even a null one, so exactly one line is
        // recorded.
        alice.snapShotVideo("nobody", BRTCVideoStreamTypeBig, a::snapshot);
        settle();
        assertTrue(a.has("onSnapShotVideo", "alice", "640x360") && count(a, "onSnapShotVideo") == 1);
    }

    @Test
    public void seiAndCustomMessages() {
        publish(alice);
        // Both messages reach bob with alice as the sender. The command id 3 is kept; seq is not
        // recorded.
        alice.sendSEIMsg("frame-7".getBytes(), 2);
        alice.sendCustomCmdMsg(3, "hello".getBytes(), true, true);
        settle();
        assertTrue(b.has("onRecvSEIMsg", "alice", "frame-7") && b.has("onRecvCustomCmdMsg", "alice", 3, "hello"));
    }

    @Test
    public void cameraControls() {
        publish(alice);
        assertTrue(alice.isFrontCamera());
        // The front camera answers the focus call with -1; after the switch to the back camera,
        // the same call returns 0.
        assertEquals(-1, alice.setFocusPosition(5, 5));
        // switchCamera(false) returns 1, and after the settle the front camera is no longer in
        // use.
        assertEquals(1, alice.switchCamera(false));
        settle();
        assertFalse(alice.isFrontCamera());
        // The back camera reports torch and zoom support, and the torch turns on.
        assertTrue(alice.isCameraTorchSupported() && alice.enableTorch(true) && alice.isCameraZoomSupported());
        alice.setZoom(3);
        assertEquals(0, alice.setFocusPosition(5, 5));
        // Turning auto focus off returns 0, and the setting reads back false.
        assertEquals(0, alice.enableCameraAutoFocus(false));
        assertFalse(alice.isCameraAutoFocusEnable());
    }

    @Test
    public void loggingConfiguration() throws Exception {
        // The log directory is named after this test's room, so each test writes its own file.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), room), file = new File(dir, "brtc.log");
        alice.setLogPath(dir.getPath());
        alice.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo);
        bob.leaveRoom();
        settle();
        String log = new String(Files.readAllBytes(file.toPath()));
        // At info level the file holds native lines, such as bob leaving, and lines under the Impl
        // tag.
        assertTrue(log.contains("I/BRTC-native: [vld_client]bob left") && log.contains("I/BRTC-Impl"));
        alice.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelError);
        alice.leaveRoom();
        settle();
        // At error level alice's leave adds nothing, so the file keeps its earlier length.
        assertEquals(log.length(), file.length());
        // Path and level go back to null and info before @After destroys the clients.
        alice.setLogPath(null);
        alice.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo);
    }

    @Test
    public void manualReceiveSubscribesOnUnmuteOrView() {
        Recorder c = new Recorder("carol");
        // carol joins with automatic receiving off.
        VloudRTC carol = enter(c, "carol", false);
        publish(alice);
        // carol learns of alice's video but receives no audio until she unmutes alice.
        assertTrue(c.has("onUserVideoAvailable", "alice", true) && !c.has("onFirstAudioFrame", "alice"));
        carol.muteRemoteAudio("alice", false);
        settle();
        assertTrue(c.has("onFirstAudioFrame", "alice"));
        // Video arrives only once carol opens a view on stream 0.
        carol.startRemoteView("alice", 0, canvas());
        settle();
        assertTrue(c.has("onFirstVideoFrame", "alice", 0, 640, 360));
        // carol is destroyed here, because @After handles only alice and bob.
        carol.destroy();
    }

    @Test
    public void encoderParamsAndSmallStreamReachTheReceiver() {
        BRTCSendVideoConfig small = new BRTCSendVideoConfig(), hd = new BRTCSendVideoConfig();
        small.resolution = new BRTCSendVideoConfig.BRTCVideoResolution(320, 180);
        hd.resolution = new BRTCSendVideoConfig.BRTCVideoResolution(1280, 720);
        // Without a resolution, enabling the small stream returns -1; with 320x180 it returns 0.
        assertEquals(-1, alice.enableEncSmallVideoStream(true, new BRTCSendVideoConfig()));
        assertEquals(0, alice.enableEncSmallVideoStream(true, small));
        publish(alice);
        // Raising the big stream to 1280x720 after publishing changes the size bob's first frame
        // reports.
        alice.setVideoEncoderParam(hd);
        settle();
        BRTCAdaptCanvas view = canvas();
        bob.startRemoteView("alice", 0, view);
        settle();
        // Switching the same view to stream 1 shows the small stream at 320x180.
        bob.updateRemoteView("alice", 1, view);
        settle();
        assertTrue(b.has("onFirstVideoFrame", "alice", 0, 1280, 720) && b.has("onFirstVideoFrame", "alice", 1, 320, 180));
        // Asking for stream 0 again makes the snapshot the 1280x720 big stream.
        bob.setRemoteVideoStreamType("alice", 0);
        bob.snapShotVideo("alice", BRTCVideoStreamTypeBig, b::snapshot);
        settle();
        assertTrue(b.has("onSnapShotVideo", "alice", "1280x720"));
    }

    @Test
    public void aJoinerHearsOfEveryPageOfMembers() {
        // The extra members need an observer, but nothing reads what it records, so its list is
        // thrown away.
        VloudClientObserver quiet = noting(VloudClientObserver.class, new ArrayList<>());
        for (int i = 0; i < 25; i++) {
            JoinConfig member = new JoinConfig();
            member.roomId = room;
            member.userId = "user" + i;
            // Each member joins this test's room through VloudClient directly, with an empty
            // config.
            VloudClient.create("", quiet).joinRoom(member, "token");
        }
        Recorder c = new Recorder("carol");
        VloudRTC carol = enter(c, "carol", true);
        // 25 members plus alice and bob: carol hears all 27, with none of the members already in
        // the room missing.
        assertEquals(27, count(c, "onRemoteUserEnterRoom"));
        carol.destroy();
    }
}
