/*
 * Holds what every engine adapter shares and declares the operations each one must supply. The
 * constructor copies the room identity and settings from BRTCInternalParams, starts following the
 * app's activities through Utils.init, and takes one hold on the process-wide HandlerManager
 * thread. destroy gives that hold back exactly once. A subclass later fills handler and
 * handlerThread, and the thread checks compare against them. Work is meant to be posted to
 * handler, and events are handed to the main thread through mainHandler.
 */
package org.jaltavia.sdk.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.utils.HandlerManager;
import org.jaltavia.sdk.adapter.utils.Utils;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BRTC interface an engine adapter implements, with what every adapter shares: the work thread (made by the
 * constructor, taken by the adapter when it joins), the main-thread handler, the room identity and the rules on
 * receiving and on what the user may publish.
 */
public abstract class ABRTC {
    protected final Context context;
    /**
     * Bound to the main looper whichever thread builds the adapter, so tasks posted to it run on
     * the UI thread in the order they were posted.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until a subclass sets it, as is handlerThread; destroy sets both back to null.
     */
    protected Handler handler;
    protected HandlerThread handlerThread;
    protected String localUserId;
    protected String roomId;
    protected final String proxyInfoReqUri;
    /** Seconds between statistics reports. */
    protected final int reportInterval;
    /**
     * Final and copied once from the params, so the receiving mode cannot change for this
     * adapter's life.
     */
    private final boolean autoRecvMode;
    /**
     * Guards destroy so that HandlerManager's holder count drops once per adapter; without it a
     * second destroy would take away a hold that another adapter owns and could end the thread
     * under it.
     */
    private boolean workThreadHeld;

    protected ABRTC(BRTCInternalParams params, String workThreadName) {
        // Only the application context is kept, so an adapter built from an Activity does not keep
        // that Activity alive.
        context = params.context.getApplicationContext();
        proxyInfoReqUri = params.proxyInfoReqUri;
        reportInterval = params.reportInterval;
        autoRecvMode = params.autoRecvMode;
        localUserId = params.userId;
        roomId = params.roomId;
        // Registers the activity lifecycle callbacks only when the Application differs from the
        // one seen last, so many adapters in one app register them once.
        Utils.init(context);
        // Each adapter adds one holder; with two adapters alive the thread keeps running until
        // both have called destroy. The name matters only to the first holder, since later starts
        // reuse the running thread.
        HandlerManager.Instance().start(workThreadName);
        workThreadHeld = true;
    }

    /** Drops the work thread; it ends once no adapter uses it and its queued tasks have run. */
    public void destroy() {
        if (workThreadHeld) {
            workThreadHeld = false;
            HandlerManager.Instance().stop();
        }
        // From here on checkIsOnJavaWorkThread passes on every thread, because handlerThread is
        // null.
        handler = null;
        handlerThread = null;
    }

    protected void checkIsOnJavaWorkThread() {
        // Compares thread identity with handlerThread; a call made before the adapter has set
        // handlerThread passes on any thread.
        if (handlerThread != null && Thread.currentThread() != handlerThread) {
            throw new IllegalStateException("Not on the work thread: " + Thread.currentThread().getName());
        }
    }

    protected void checkIsOnMainThread() {
        // Uses the calling thread's own looper, so a thread with no looper, where myLooper() is
        // null, also fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread: " + Thread.currentThread().getName());
        }
    }

    /** Auto receive: every published stream is subscribed at once; otherwise a remote view subscribes it. */
    protected boolean isAutoRecvMode() {
        return autoRecvMode;
    }

    /** The user may send audio only with the microphone permission. */
    protected boolean hasAudioPurview() {
        // Checks the grant for this process's own pid and uid at call time, so a permission
        // revoked later reads false on the next call.
        return Utils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /** The user may send video only with the camera permission. */
    protected boolean hasVideoPurview() {
        return Utils.hasPermission(context, Manifest.permission.CAMERA);
    }

    /** The custom information sent with a join: the device, and the application's comments when it gave any. */
    protected String getJoinCustomConfig(String comments) {
        // Example: with comments "hi" the result holds model set to Build.MODEL, os set to the SDK
        // level as a number, and comments "hi"; with null comments the key is left out rather than
        // written as null.
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL).put("os", Build.VERSION.SDK_INT);
            if (comments != null) info.put("comments", comments);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked; callers get no error value,
            // only the exception.
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    /**
     * The abstract operations below are the whole surface a front end can call on an adapter; this
     * class gives none of them a body.
     */
    public abstract boolean enableTorch(boolean enabled);
    public abstract boolean isCameraTorchSupported();
    public abstract boolean isCameraZoomSupported();
    public abstract boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered);
    public abstract boolean sendSEIMsg(byte[] seiData, int repeatCount);
    public abstract int enableEncSmallVideoStream(boolean enabled, BRTCSendVideoConfig smallVideoConfig);
    public abstract int getAudioCaptureVolume();
    public abstract int getAudioPlayoutVolume();
    public abstract int setLocalVideoProcessListener(int pixelFormat, int bufferType, BRTCListener.BRTCVideoFrameListener listener);
    public abstract int setRemoteVideoStreamType(String userId, int streamIndex);
    public abstract void addLocalPreview(BRTCVideoView videoView);
    public abstract void addRemoteView(String uid, int streamType, BRTCVideoView videoView);
    public abstract void enableAudioVolumeEvaluation(int intervalMs);
    public abstract void joinRoom(BRTCDef.BRTCParams params);
    public abstract void leaveRoom();
    public abstract void muteAllRemoteAudio(boolean mute);
    public abstract void muteAllRemoteVideoStreams(boolean mute);
    public abstract void muteLocalAudio(boolean mute);
    public abstract void muteLocalVideo(boolean mute);
    public abstract void muteRemoteAudio(String userId, boolean mute);
    public abstract void muteRemoteVideoStream(String userId, boolean mute);
    public abstract void muteRemoteVideoStream(String userId, int streamIndex, boolean mute);
    public abstract void pauseScreenCapture();
    public abstract void removeLocalPreview(BRTCVideoView view);
    public abstract void removeRemoteView(String streamId, int streamType, BRTCVideoView view);
    public abstract void renewToken(String userSig);
    public abstract void resumeScreenCapture();
    public abstract void setAudioCaptureVolume(int volume);
    public abstract void setAudioEncoderConfiguration(BRTCSendAudioConfig config);
    public abstract void setAudioPlayoutVolume(int volume);
    public abstract void setAudioRoute(BRTCDef.BRTCAudioRoute route);
    public abstract void setExtraParameters(String paramStr);
    public abstract void setGSensorMode(BRTCDef.BRTCGSensorMode mode);
    public abstract void setListener(BRTCListener listener);
    public abstract void setLocalRenderMode(BRTCDef.BRTCVideoFillMode fillMode);
    public abstract void setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE mirror);
    public abstract void setLocalViewRotation(int rotation);
    public abstract void setLogLevel(BRTCDef.BRTCLogLevel level);
    public abstract void setLogPath(String path);
    public abstract void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam params);
    public abstract void setRemoteAudioVolume(String userId, int volume);
    public abstract void setRemoteRenderMode(String userId, BRTCDef.BRTCVideoFillMode fillMode);
    public abstract void setRemoteViewMirror(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirrorType);
    public abstract void setRemoteViewRotation(String userId, int rotation);
    public abstract void setSystemVolumeType(BRTCDef.BRTCSystemVolumeType systemVolumeType);
    public abstract void setVideoEncoderMirror(boolean mirror);
    public abstract void setVideoEncoderParam(BRTCSendVideoConfig param);
    public abstract void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation);
    public abstract void setVideoMuteImage(Bitmap image, int fps);
    public abstract void setWatermark(Bitmap datas, int streamIndex, float xOffset, float yOffset, float width);
    public abstract void setZoom(int value);
    public abstract void snapShotVideo(String userId, BRTCDef.BRTCVideoStreamType streamIndex, BRTCListener.BRTCSnapShotListener listener);
    public abstract void startLocalAudio(BRTCDef.BRTCAudioQuality quality);
    public abstract void startLocalPreview(boolean frontCamera, BRTCVideoView view);
    public abstract void startRemoteView(String userId, int streamIndex, BRTCVideoView view);
    public abstract void startScreenCapture(BRTCSendVideoConfig config, BRTCScreenShareConfig shareConfig);
    public abstract void stopLocalAudio();
    public abstract void stopLocalPreview();
    public abstract void stopRemoteView(String userId, int streamIndex);
    public abstract void stopScreenCapture();
    public abstract void switchCamera();
    public abstract void switchRole(BRTCDef.BRTCRoleType role);
    public abstract void updateRemoteView(String userId, int streamIndex, BRTCVideoView view);
}
