/*
 * An abstract adapter whose methods all have empty bodies, so a subclass overrides only what it
 * needs and any callback it leaves alone is dropped silently. The methods cover room entry and
 * exit, connection, remote users, first frames, statistics, volumes, custom and SEI messages, and
 * screen capture. The two nested interfaces, unlike the class, must be implemented in full.
 */
package org.jaltavia.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import java.util.ArrayList;
import org.jaltavia.sdk.model.output.BRTCStatistics;

/**
 * The application's callbacks; each does nothing until overridden.
 */
public abstract class BRTCListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    /** Milliseconds the join took. */
    public void onEnterRoom(long result) {}

    /** reason: the ordinal of BRTCDef.BRTC_EXIT_ROOM_REASON. */
    public void onExitRoom(int reason) {}

    public void onSwitchRole(int errCode, String errMsg) {}

    public void onConnectionLost() {}

    public void onTryToReconnect() {}

    public void onConnectionRecovery() {}

    public void onRemoteUserEnterRoom(String userId) {}

    /** reason: the ordinal of BRTCDef.BRTC_REMOTE_USER_LEAVE_REASON. */
    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onUserSubStreamAvailable(String userId, boolean available) {}

    public void onUserAudioAvailable(String userId, boolean available) {}

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {}

    public void onFirstAudioFrame(String userId) {}

    public void onSendFirstLocalVideoFrame(int streamType) {}

    public void onSendFirstLocalAudioFrame() {}

    public void onStatistics(BRTCStatistics statistics) {}

    /**
     * The list holds one BRTCDef.BRTCVolumeInfo per user, with totalVolume passed alongside.
     */
    public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {}

    /**
     * Payloads arrive as raw byte arrays; the default does not decode them, and cmdID and seq are
     * plain ints.
     */
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {}

    public void onRecvSEIMsg(String userId, byte[] data) {}

    public void onScreenCaptureStarted() {}

    public void onScreenCapturePaused() {}

    public void onScreenCaptureResumed() {}

    public void onScreenCaptureStoped(int reason) {}

    public interface BRTCSnapShotListener {
        void onSnapShotVideo(String userId, Bitmap bitmap);
    }

    /** Sees each local camera frame before it is encoded. */
    public interface BRTCVideoFrameListener {
        void onProcessVideoFrame(int width, int height);
    }
}
