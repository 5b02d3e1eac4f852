package org.jaltavia.sdk.adapter.vloudcore;

import static org.jaltavia.sdk.adapter.vloudcore.RtcHarness.*;

import android.app.Activity;
import java.io.File;
import java.io.FileOutputStream;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.webrtc.sdk.VloudMusicObserver;
import org.jaltavia.webrtc.sdk.VloudMusicParam;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Two VloudRTC instances in one room, through the engine stand-in: mvn -B test -Dtest=RtcExample */
public class RtcExample extends RtcHarness {
    @Test
    public void twoUsersInOneRoom() throws Exception {
        File logs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rtc-logs");
        VloudRTC alice = create("{\"brtc.global.config\":{\"native_log\":{\"enable\":true,\"level\":2}}}");
        VloudRTC bob = create(null);
        Recorder a = new Recorder("alice"), b = new Recorder("bob");
        alice.setListener(a);
        bob.setListener(b);
        alice.setLogPath(logs.getPath());
        alice.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo);
        alice.joinRoom(room("demo", "alice"));
        bob.joinRoom(room("demo", "bob"));
        settle();

        System.out.println("-- alice publishes camera (with a small stream) and microphone");
        BRTCAdaptCanvas preview = new BRTCAdaptCanvas(RuntimeEnvironment.getApplication());
        BRTCSendVideoConfig small = new BRTCSendVideoConfig();
        small.resolution = new BRTCSendVideoConfig.BRTCVideoResolution(320, 180);
        small.bitrate = 150;
        alice.enableEncSmallVideoStream(true, small);
        alice.startLocalPreview(true, preview);
        alice.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
        settle();
        alice.muteLocalVideo(false);
        alice.muteLocalAudio(false);
        settle();

        System.out.println("-- bob renders alice, then her small stream");
        BRTCAdaptCanvas remote = new BRTCAdaptCanvas(RuntimeEnvironment.getApplication());
        bob.startRemoteView("alice", 0, remote);
        settle();
        bob.updateRemoteView("alice", 1, remote);
        bob.setRemoteViewMirror("alice", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable);
        bob.enableAudioVolumeEvaluation(500);
        pass(2100);

        System.out.println("-- messages, SEI and a snapshot");
        alice.sendCustomCmdMsg(1, "hello bob".getBytes(), true, true);
        alice.sendSEIMsg("sei-1".getBytes(), 1);
        bob.snapShotVideo("alice", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, b::snapshot);
        settle();

        System.out.println("-- camera: switch, torch, zoom, focus");
        alice.switchCamera();
        settle();
        System.out.println("front " + alice.isFrontCamera() + ", torch " + alice.enableTorch(true) + ", zoom max " + alice.getCameraZoomMaxRatio()
                + ", focus " + alice.setFocusPosition(10, 10) + ", auto focus " + alice.enableCameraAutoFocus(false));

        System.out.println("-- background music");
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        writeWav(wav, 3);
        VloudMusicParam music = new VloudMusicParam();
        music.id = 1;
        music.path = wav.getPath();
        alice.setMusicObserver(1, new VloudMusicObserver() {
            @Override public void onStart(int id, int err) { System.out.println("music start " + id + " " + err); }
            @Override public void onPlayProgress(int id, long pos, long duration) { }
            @Override public void onComplete(int id, int err) { System.out.println("music complete " + id + " " + err); }
        });
        alice.startPlayMusic(music);
        pass(1000);
        alice.pausePlayMusic(1);
        alice.seekMusicToPosInMS(1, 2500);
        System.out.println("music at " + alice.getMusicCurrentPosInMS(1) + " of " + alice.getMusicDurationInMS(wav.getPath()) + " ms");
        alice.resumePlayMusic(1);
        pass(700);

        System.out.println("-- alice shares her screen");
        BRTCScreenShareConfig share = new BRTCScreenShareConfig();
        alice.startScreenCapture(null, share);
        settle();
        answerScreenCapture(Activity.RESULT_OK);
        alice.pauseScreenCapture();
        alice.resumeScreenCapture();
        alice.stopScreenCapture();
        settle();

        System.out.println("-- bob becomes audience, alice leaves");
        bob.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAudience);
        bob.renewToken("");
        alice.leaveRoom();
        settle();
        alice.destroy();
        bob.destroy();
        settle();
        System.out.println("log file: " + new File(logs, "brtc.log").length() + " bytes");
    }

    /** A mono 16-bit 8 kHz WAV of the given seconds of silence. */
    static void writeWav(File file, int seconds) throws Exception {
        int data = seconds * 16000;
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(new byte[data]);
        }
    }
}
