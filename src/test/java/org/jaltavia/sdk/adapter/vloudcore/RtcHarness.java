/*
 * Gives the VloudRTC tests one way to create instances, join rooms, publish and run time. VloudRTC
 * posts its work to its own looper threads, and under Robolectric's paused loopers queued messages
 * run only when idled. So settle and pass drive every live looper together with the main looper,
 * and the SDK package is instrumented so its timing follows the looper clock. Recorder turns each
 * listener callback into one formatted line, which tests look up with has or a prefix count. The
 * usual order is create, setListener, joinRoom and settle, then each later call followed by settle
 * or pass.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCInternalParams;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Creates VloudRTC as a caller does and runs its threads; the SDK is instrumented to keep the loopers' clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "org.jaltavia.sdk")
abstract class RtcHarness {
    /**
     * Grants camera and microphone permission to the application before the instance is built;
     * extraParams may be null, as RtcExample passes.
     */
    static VloudRTC create(String extraParams, boolean autoRecvMode) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BRTCInternalParams params = new BRTCInternalParams();
        params.context = RuntimeEnvironment.getApplication();
        params.extraParams = extraParams;
        params.autoRecvMode = autoRecvMode;
        return VloudRTC.createVloudRTC(params);
    }

    /** The user's answer to the screen capture consent. */
    static void answerScreenCapture(int resultCode) {
        // Builds the consent activity, answers the next activity it started for result with
        // resultCode and an empty Intent, then settles so the outcome reaches the listener.
        Activity consent = Robolectric.buildActivity(BRTCScreenCapture.ProjectionActivity.class).setup().get();
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, resultCode, new Intent());
        settle();
    }

    /** Notes each call: its name and last argument. */
    @SuppressWarnings("unchecked")
    static <T> T noting(Class<T> type, List<String> calls) {
        // Each call adds the method name, a space and the last argument, or the name and a
        // trailing space when there are no arguments.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> calls.add(method.getName() + " " + (args == null ? "" : args[args.length - 1])));
    }

    static BRTCAdaptCanvas canvas() {
        return new BRTCAdaptCanvas(RuntimeEnvironment.getApplication());
    }

    /** Camera and microphone on; returns the preview. */
    static BRTCAdaptCanvas publish(VloudRTC rtc) {
        // Starts the preview and audio and settles, then unmutes both and settles again, so the
        // other member hears that video and audio are available.
        BRTCAdaptCanvas preview = canvas();
        rtc.startLocalPreview(true, preview);
        rtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
        settle();
        rtc.muteLocalVideo(false);
        rtc.muteLocalAudio(false);
        settle();
        return preview;
    }

    static BRTCInternalParams room(String roomId, String userId) {
        BRTCInternalParams params = new BRTCInternalParams();
        params.roomId = roomId;
        params.userId = userId;
        // Every join uses the same literal token; userId may be null, and VloudRTCTest passes
        // null.
        params.token = "token";
        return params;
    }

    /** Runs what the work, engine and main threads have queued, until all is quiet. */
    static void settle() {
        // Always runs at least six rounds. After that, rounds continue while any live looper has
        // work due, up to 100, so a looper that keeps posting cannot hold the test forever. Each
        // round idles the other loopers first, then the main looper.
        for (int i = 0; i < 6 || (i < 100 && !allIdle()); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    // Loopers whose thread has ended are skipped, and the main looper is idled
                    // separately at the end of the round.
                    if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
                } catch (IllegalStateException quitting) {
                    // runs no more
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True only when every looper with a live thread, the main one included, has nothing due now.
     */
    private static boolean allIdle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive() && !shadowOf(looper).isIdle()) return false;
        }
        return true;
    }

    /** Lets time pass on the loopers' clock, in steps of 100 ms. */
    static void pass(int ms) {
        settle();
        // Works in whole steps of 100 ms: pass(400) makes 4 steps and pass(4100) makes 41.
        // pass(50) still makes one full step, so the time passed is ms rounded up to a multiple of
        // 100. The settle after each step runs whatever the other loopers then have due.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Seconds of silence in a WAV file of 16000 bytes a second. */
    static void writeWav(File file, int seconds) throws IOException {
        // The buffer is the 44-byte header plus 16000 bytes per second. For 3 seconds that is
        // 48044 bytes, with a size field of 48036, the file length minus 8. Only the tags, that
        // size and the byte rate at offset 28 are written; every other byte, the samples included,
        // stays zero.
        ByteBuffer wav = ByteBuffer.allocate(44 + seconds * 16000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + seconds * 16000).put("WAVEfmt ".getBytes()).putInt(28, 16000);
        Files.write(file.toPath(), wav.array());
    }

    /** Records each callback as one line: its name and arguments. */
    static class Recorder extends BRTCListener {
        /**
         * Prefixes each printed line, so the output of two recorders can be told apart.
         */
        final String name;
        /**
         * Keeps every line in arrival order; tests clear it to look only at later callbacks.
         */
        final List<String> events = new ArrayList<>();

        Recorder(String name) {
            this.name = name;
        }

        void add(Object... call) {
            // Arrays.toString turns ("onError", -3320) into "[onError, -3320]". has builds the
            // same string, so it matches on each argument's string form, not its type.
            String line = Arrays.toString(call);
            events.add(line);
            System.out.println(name + " " + line);
        }

        boolean has(Object... call) {
            return events.contains(Arrays.toString(call));
        }

        /**
         * onError keeps only the code and drops msg and extra. onSwitchRole likewise drops msg,
         * and onEnterRoom drops result.
         */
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
        /**
         * Message bytes are decoded with the default charset, so tests compare plain text such as
         * "hello"; seq is not recorded.
         */
        @Override public void onRecvCustomCmdMsg(String userId, int cmd, int seq, byte[] msg) { add("onRecvCustomCmdMsg", userId, cmd, new String(msg)); }
        @Override public void onRecvSEIMsg(String userId, byte[] data) { add("onRecvSEIMsg", userId, new String(data)); }
        @Override public void onScreenCaptureStarted() { add("onScreenCaptureStarted"); }
        @Override public void onScreenCapturePaused() { add("onScreenCapturePaused"); }
        @Override public void onScreenCaptureResumed() { add("onScreenCaptureResumed"); }
        @Override public void onScreenCaptureStoped(int reason) { add("onScreenCaptureStoped", reason); }

        @Override
        public void onStatistics(BRTCStatistics s) {
            // Writes one line per local and per remote entry, for example [local, 640, 360, 400,
            // 32]; other statistics fields are dropped.
            for (BRTCStatistics.BRTCLocalStatistics l : s.localArray) add("local", l.width, l.height, l.videoBitrate, l.audioBitrate);
            for (BRTCStatistics.BRTCRemoteStatistics r : s.remoteArray) add("remote", r.userId, r.width, r.height, r.videoBitrate, r.audioBitrate);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> volumes, int total) {
            StringBuilder b = new StringBuilder();
            // Folds each user's volume into the event name. A volume of 50 from alice with a total
            // of 50 becomes "[onUserVoiceVolume alice=50, 50]", which is why tests pass that whole
            // phrase as the first argument.
            for (BRTCDef.BRTCVolumeInfo v : volumes) b.append(' ').append(v.userId).append('=').append(v.volume);
            add("onUserVoiceVolume" + b, total);
        }

        void snapshot(String userId, Bitmap bitmap) {
            // Used as the snapShotVideo callback. A null bitmap is recorded as "none"; otherwise
            // the line holds width x height, such as "640x360".
            add("onSnapShotVideo", userId, bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }
}
