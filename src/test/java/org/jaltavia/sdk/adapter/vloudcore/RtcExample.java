/*
 * Runs two VloudRTC instances through one shared room from start to end and prints every listener
 * callback through Recorder; it asserts nothing. Each section makes calls on one side, then
 * settles or passes time, so the other side's callbacks are printed before the next heading.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.app.Activity;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.junit.Test;

/** Two VloudRTC instances in one room, through the engine stand-in: mvn -B test -Dtest=RtcExample */
public class RtcExample extends RtcHarness {
    @Test
    public void twoUsersInOneRoom() {
        // Turns the native log on at level 2 for alice only; bob is created with no extra
        // parameters.
        VloudRTC alice = create("{\"brtc.global.config\":{\"native_log\":{\"enable\":true,\"level\":2}}}", true);
        VloudRTC bob = create(null, true);
        Recorder a = new Recorder("alice"), b = new Recorder("bob");
        alice.setListener(a);
        bob.setListener(b);
        alice.joinRoom(room("demo", "alice"));
        bob.joinRoom(room("demo", "bob"));
        settle();

        System.out.println("-- alice sends her camera, with a small stream, and her microphone");
        BRTCSendVideoConfig small = new BRTCSendVideoConfig();
        small.resolution = new BRTCSendVideoConfig.BRTCVideoResolution(320, 180);
        // Set before publish, so stream type 1 at 320x180 exists when bob switches to it.
        alice.enableEncSmallVideoStream(true, small);
        publish(alice);

        System.out.println("-- bob shows alice, then her small stream, and asks for volumes; 4 s pass");
        BRTCAdaptCanvas view = canvas();
        bob.startRemoteView("alice", 0, view);
        settle();
        // Stream type 0 is the big stream and 1 the small one, as the first-frame sizes in
        // VloudRTCTest show.
        bob.updateRemoteView("alice", 1, view);
        bob.enableAudioVolumeEvaluation(1000);
        // At a 1000 ms interval, 4100 ms of clock give about four volume reports, alongside the
        // statistics.
        pass(4100);

        System.out.println("-- a message, SEI and a snapshot");
        alice.sendCustomCmdMsg(1, "hello bob".getBytes(), true, true);
        alice.sendSEIMsg("sei-1".getBytes(), 1);
        bob.snapShotVideo("alice", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, b::snapshot);
        settle();

        System.out.println("-- alice shares her screen");
        alice.startScreenCapture(null, new BRTCScreenShareConfig());
        settle();
        // The capture starts only after the consent activity returns RESULT_OK.
        answerScreenCapture(Activity.RESULT_OK);
        alice.pauseScreenCapture();
        alice.resumeScreenCapture();
        alice.stopScreenCapture();
        settle();

        System.out.println("-- bob turns audience and renews his token wrongly; alice leaves");
        bob.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAudience);
        bob.renewToken("");
        alice.leaveRoom();
        settle();
        // Destroy comes after the leave has settled; the last settle runs what destroy queued on
        // the threads.
        alice.destroy();
        bob.destroy();
        settle();
    }
}
