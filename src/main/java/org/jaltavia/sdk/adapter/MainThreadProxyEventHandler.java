/*
 * Wraps an application listener as another BRTCListener so engine code can fire callbacks from any
 * thread. Each override captures its arguments in a lambda and posts it to mainHandler, whose
 * looper then runs the real callback. Nothing is filtered, merged or reordered. When the wrapped
 * listener is null, every callback is dropped before anything is queued.
 */
package org.jaltavia.sdk.adapter;

import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.model.output.BRTCStatistics;

/**
 * Hands every callback to the application's listener on the main thread, in the order they came.
 */
public class MainThreadProxyEventHandler extends BRTCListener {
    private final Handler mainHandler;
    private final BRTCListener listener;

    public MainThreadProxyEventHandler(Handler mainHandler, BRTCListener listener) {
        this.mainHandler = mainHandler;
        this.listener = listener;
    }

    /**
     * The null test happens here, once; listener is final, so a posted lambda never meets a null
     * listener later. Handler.post queues nothing once the handler's looper has quit, so such
     * callbacks are lost.
     */
    private void post(Runnable callback) {
        if (listener != null) mainHandler.post(callback);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // The lambdas capture references, not copies: if the caller changes a Bundle, list or byte
        // array before the main thread runs the task, the listener sees the changed contents.
        post(() -> listener.onError(errCode, errMsg, extraInfo));
    }

    @Override
    public void onEnterRoom(long result) {
        post(() -> listener.onEnterRoom(result));
    }

    @Override
    public void onExitRoom(int reason) {
        post(() -> listener.onExitRoom(reason));
    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        post(() -> listener.onSwitchRole(errCode, errMsg));
    }

    @Override
    public void onConnectionLost() {
        post(() -> listener.onConnectionLost());
    }

    @Override
    public void onTryToReconnect() {
        post(() -> listener.onTryToReconnect());
    }

    @Override
    public void onConnectionRecovery() {
        post(() -> listener.onConnectionRecovery());
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        post(() -> listener.onRemoteUserEnterRoom(userId));
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        post(() -> listener.onRemoteUserLeaveRoom(userId, reason));
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        post(() -> listener.onUserVideoAvailable(userId, available));
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        post(() -> listener.onUserSubStreamAvailable(userId, available));
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        post(() -> listener.onUserAudioAvailable(userId, available));
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        post(() -> listener.onFirstVideoFrame(userId, streamType, width, height));
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        post(() -> listener.onFirstAudioFrame(userId));
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        post(() -> listener.onSendFirstLocalVideoFrame(streamType));
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        post(() -> listener.onSendFirstLocalAudioFrame());
    }

    @Override
    public void onStatistics(BRTCStatistics statistics) {
        // The listener gets the very statistics object the sender passed, read only when the main
        // thread reaches the task, after onStatistics has returned.
        post(() -> listener.onStatistics(statistics));
    }

    @Override
    public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {
        post(() -> listener.onUserVoiceVolume(userVolumes, totalVolume));
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // The message array reaches the listener as the same array, with no copy made on the way.
        post(() -> listener.onRecvCustomCmdMsg(userId, cmdID, seq, message));
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {
        post(() -> listener.onRecvSEIMsg(userId, data));
    }

    @Override
    public void onScreenCaptureStarted() {
        post(() -> listener.onScreenCaptureStarted());
    }

    @Override
    public void onScreenCapturePaused() {
        post(() -> listener.onScreenCapturePaused());
    }

    @Override
    public void onScreenCaptureResumed() {
        post(() -> listener.onScreenCaptureResumed());
    }

    @Override
    public void onScreenCaptureStoped(int reason) {
        post(() -> listener.onScreenCaptureStoped(reason));
    }
}
