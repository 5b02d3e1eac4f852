package org.jaltavia.sdk.adapter.vloudcore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.adapter.BRTCInternalParams;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Creates VloudRTC as a caller does, records its callbacks, and runs the threads it posts to. The SDK's packages are
 * instrumented so that its clock is the loopers' clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "org.jaltavia.sdk")
abstract class RtcHarness {
    static VloudRTC create(String extraParams) {
        return create(extraParams, true);
    }

    static VloudRTC create(String extraParams, boolean autoRecvMode) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BRTCInternalParams params = new BRTCInternalParams();
        params.context = RuntimeEnvironment.getApplication();
        params.extraParams = extraParams;
        params.autoRecvMode = autoRecvMode;
        return VloudRTC.createVloudRTC(params);
    }

    /** The user's answer to the screen capture consent that startScreenCapture asked for. */
    static void answerScreenCapture(int resultCode) {
        Activity consent = Robolectric.buildActivity(BRTCScreenCapture.ProjectionActivity.class).setup().get();
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, resultCode, new Intent());
        settle();
    }

    static BRTCInternalParams room(String roomId, String userId) {
        BRTCInternalParams params = new BRTCInternalParams();
        params.roomId = roomId;
        params.userId = userId;
        params.token = "token-" + userId;
        return params;
    }

    /** Runs what the work, engine and main threads have queued, until all is quiet. */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
                } catch (IllegalStateException quitting) {
                    // a looper that quits runs no more
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets time pass on the loopers' clock, in steps of 100 ms. */
    static void pass(int ms) {
        settle();
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Records each callback as one line: its name and arguments. */
    static class Recorder extends BRTCListener {
        final String name;
        final List<String> events = new ArrayList<>();
        BRTCStatistics statistics;
        Bitmap snapshot;

        Recorder(String name) {
            this.name = name;
        }

        void add(Object... call) {
            String line = Arrays.toString(call);
            events.add(line);
            System.out.println(name + " " + line);
        }

        boolean has(Object... call) {
            return events.contains(Arrays.toString(call));
        }

        @Override public void onError(int code, String msg, Bundle extra) { add("onError", code); }
        @Override public void onEnterRoom(long result) { add("onEnterRoom"); }
        @Override public void onExitRoom(int reason) { add("onExitRoom", reason); }
        @Override public void onSwitchRole(int code, String msg) { add("onSwitchRole", code); }
        @Override public void onRemoteUserEnterRoom(String userId) { add("onRemoteUserEnterRoom", userId); }
        @Override public void onRemoteUserLeaveRoom(String userId, int reason) { add("onRemoteUserLeaveRoom", userId, reason); }
        @Override public void onUserVideoAvailable(String userId, boolean on) { add("onUserVideoAvailable", userId, on); }
        @Override public void onUserSubStreamAvailable(String userId, boolean on) { add("onUserSubStreamAvailable", userId, on); }
        @Override public void onUserAudioAvailable(String userId, boolean on) { add("onUserAudioAvailable", userId, on); }
        @Override public void onFirstVideoFrame(String userId, int type, int w, int h) { add("onFirstVideoFrame", userId, type, w, h); }
        @Override public void onFirstAudioFrame(String userId) { add("onFirstAudioFrame", userId); }
        @Override public void onSendFirstLocalVideoFrame(int type) { add("onSendFirstLocalVideoFrame", type); }
        @Override public void onSendFirstLocalAudioFrame() { add("onSendFirstLocalAudioFrame"); }
        @Override public void onRecvCustomCmdMsg(String userId, int cmd, int seq, byte[] msg) { add("onRecvCustomCmdMsg", userId, cmd, new String(msg)); }
        @Override public void onRecvSEIMsg(String userId, byte[] data) { add("onRecvSEIMsg", userId, new String(data)); }
        @Override public void onScreenCaptureStarted() { add("onScreenCaptureStarted"); }
        @Override public void onScreenCapturePaused() { add("onScreenCapturePaused"); }
        @Override public void onScreenCaptureResumed() { add("onScreenCaptureResumed"); }
        @Override public void onScreenCaptureStoped(int reason) { add("onScreenCaptureStoped", reason); }

        @Override
        public void onStatistics(BRTCStatistics s) {
            statistics = s;
            for (BRTCStatistics.BRTCLocalStatistics l : s.localArray) add("local", l.width, l.height, l.videoBitrate, l.audioBitrate);
            for (BRTCStatistics.BRTCRemoteStatistics r : s.remoteArray) add("remote", r.userId, r.width, r.height, r.videoBitrate, r.audioBitrate);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> volumes, int total) {
            StringBuilder b = new StringBuilder();
            for (BRTCDef.BRTCVolumeInfo v : volumes) b.append(' ').append(v.userId).append('=').append(v.volume);
            add("onUserVoiceVolume" + b, total);
        }

        void snapshot(String userId, Bitmap bitmap) {
            snapshot = bitmap;
            add("onSnapShotVideo", userId, bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }
}
