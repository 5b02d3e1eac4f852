package org.jaltavia.sdk.adapter.vloudcore;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import com.baijiayun.Size;
import com.baijiayun.ThreadUtils;
import com.baijiayun.utils.LogUtil;
import annotation.RequiresApiLevel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.webrtc.sdk.VloudBeautyManager;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.VloudStreamObserver;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;
import org.jaltavia.webrtc.sdk.util.CpuUtil;

public class VloudRTC extends ABRTC {
    private VloudClient client;
    private VloudStream.EncMirrorMode videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;

    private CameraCaptureWrapper cameraCaptureWrapper;

    private LocalStreamWrapper localStreams;

    private long statisticsProcessTimestamp;

    private BRTCSendVideoConfig smallVideoConfig;

    private BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig();

    private BRTCDef.BRTCRoleType roleType = BRTCDef.BRTCRoleType.BRTCRoleAnchor;

    private boolean isAudioAllMute;
    private boolean isVideoAllMute;

    private boolean inRoom;

    private DisplayOrientationDetector orientationEventListener;

    private HandlerThread screenShareThread;
    private BRTCScreenCapture screenCapture;

    private boolean enableVideoColored;
    private boolean enableAudioVolume;
    private int audioVolumeIntervalMs;

    private boolean isSpeakerOn;

    private VloudStreamObserver streamObserver;

    private final BRTCStatistics statistics;
    private Handler statisticsHandler;
    private final Object statisticsLock = new Object();
    private final Runnable statisticsProcess;

    private HandlerThread statisticsThread;

    private final Map<String, BRTCVloudStreamWrapper> remoteUsers = new ConcurrentHashMap<>();

    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scale is applied before rotation, halving each side: a 1280x720 bitmap comes back as
        // 360x640.
        matrix.postScale(0.5f, 0.5f);
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private boolean setupCanvas(BRTCVideoView view, String uid, boolean isPreview) {
        // This creates views, so it must run on the main thread, and the add view methods post
        // here for that reason. It always returns true.
        checkIsOnMainThread();

        // view from App set
        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) view;
        canvas.setAttachedName(uid);
        canvas.setEnableVideoColored(enableVideoColored);

        // view inside SDK set
        BRTCVloudCanvas canvasInside = new BRTCVloudCanvas(canvas.getContext());
        canvasInside.setIsPreview(isPreview);
        canvasInside.setAttachedName(uid);
        canvasInside.setEnableVideoColored(enableVideoColored);
        LogUtil.i("BRTCVideoView",
                "Setup a new BRTCVloudCanvas (FrameLayout: " + canvas.getView().hashCode() + ", VloudViewRenderer:" + canvasInside.getView().hashCode() + ") for " + uid);
        // The SDK canvas is placed inside the app's view, and the app's view keeps a reference to
        // it.
        canvasInside.setViewContainer(canvas.getView());
        canvas.setCanvas(canvasInside);
        return true;
    }

    private void stopLocalPreviewInternal() {
        // Preview is stopped before capture. A failure from the stream is swallowed so the camera
        // is still stopped.
        orientationEventListener.disable();
        try {
            if (localStreams != null) {
                VloudStream publishStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                if (publishStream != null) {
                    publishStream.unPreview();
                }
                localStreams.getMainBRTCVloudStream().clearAllCanvas();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (cameraCaptureWrapper != null) {
            cameraCaptureWrapper.stopCapture();
        }
    }

    private void subscribe(BRTCVloudStream brtcStream) {
        checkIsOnJavaWorkThread();
        VloudStream vloudStream = brtcStream.getVloudStream();
        if (vloudStream != null) {
            LogUtil.i("BRTC-Impl", "subscribe " + vloudStream.getUserId() + ", " + vloudStream.getStreamId());
            brtcStream.setSendSubscribe(true);

            // The stream is marked as subscribed and given the observer before subscribe() is
            // sent.
            vloudStream.registerObserver(streamObserver);
            vloudStream.subscribe();
            vloudStream.startReportStatus();
        }
    }

    /**
     * Does nothing for a null stream, an unchanged type, a missing stream or config, or a
     * publisher sending one layer. Must run on the work thread.
     */
    private void switchStreamIndex(BRTCVloudStream brtcStream, int streamIndex) {
        checkIsOnJavaWorkThread();

        if (brtcStream == null) {
            LogUtil.w("BRTC-Impl", "Not found BRTCVloudStream by type(" + streamIndex + ")");
            return;
        }

        int oldStreamIndex = brtcStream.getStreamType().getValue();
        if (oldStreamIndex == streamIndex) {
            Log.v("BRTC-Impl", "Same stream type(" + streamIndex + "), skip switch");
            return;
        }

        VloudStream vloudStream = brtcStream.getVloudStream();
        if (vloudStream == null) {
            LogUtil.w("BRTC-Impl", "Not found VloudStream by type(" + streamIndex + ")");
            return;
        }

        try {
            VloudStreamConfig cfg = vloudStream.getConfig();
            if (cfg == null) {
                return;
            }

            if (cfg.getVideoStreamCount() <= 1) {
                // Important: 当前参会人未开启小流功能，因此只用大流。
                return;
            }

            // The new type is stored only after every early-return check, so a skipped switch
            // leaves the recorded type as it was and the same-type check at entry stays accurate.
            brtcStream.setStreamType(BRTCDef.BRTCVideoStreamType.fromInt(streamIndex));
            // The layer index is 0 for the small type and 1 for anything else; the profile follows
            // the same choice.
            int s = 1;
            if (streamIndex == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall.ordinal()) {
                s = 0;
            }

            LogUtil.i("BRTC-Impl", "Switch stream index to " + s);
            cfg.setVideoProfile(s == 0 ? VloudStreamConfig.VideoProfile.SUB : VloudStreamConfig.VideoProfile.BIG);
            vloudStream.toggleVideoStream(s);
        } catch (IllegalStateException e) {
            LogUtil.e("BRTC-Impl", "Failed to switch stream index for stream id: " + vloudStream.getStreamId());
            e.printStackTrace();
        }
    }

    /**
     * Must run on the work thread, as unsubscribe requires. Remote streams are torn down first,
     * then local streams, and the client leaves last.
     */
    private void leaveRoomInternal() {
        for (Map.Entry<String, BRTCVloudStreamWrapper> entry : remoteUsers.entrySet()) {
            BRTCVloudStreamWrapper userStream = entry.getValue();
            if (userStream != null) {
                for (BRTCVloudStream stream : userStream.getAllStreams()) {
                    if (stream != null) {
                        // Unsubscribing before dispose stops status and audio-level reporting
                        // while the stream still exists.
                        unsubscribe(stream);
                        VloudStream vloudStream = stream.getVloudStream();
                        if (null != vloudStream){
                            // A failing dispose is logged and the loop goes on, so one bad stream
                            // does not block cleanup of the rest.
                            try {
                                vloudStream.dispose();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                userStream.removeAll();
            }
        }
        remoteUsers.clear();

        try {
            if (localStreams != null) {
                localStreams.dispose();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Cleared even when dispose throws, so later calls see no local streams and skip them.
            localStreams = null;
        }

        inRoom = false;
        client.leaveRoom();

        LogUtil.i("BRTC-Impl", "Native leave room finished");
    }

    private void timerStatistics() {
        // This is null once the statistics thread is shut down, which ends the cycle.
        if (statisticsHandler == null) return;
        // Dropping any pending run first keeps a single run scheduled, so an extra direct call
        // does not double the report rate.
        statisticsHandler.removeCallbacks(statisticsProcess);

        BRTCStatistics stats = new BRTCStatistics();
        // Copy and clear happen in one locked step, so each report holds only the local and remote
        // entries gathered since the previous report.
        synchronized (statisticsLock) {
            stats.appCpu = CpuUtil.getAppCpuUsage();
            stats.rtt = this.statistics.rtt;
            stats.upLoss = this.statistics.upLoss;
            stats.downLoss = this.statistics.downLoss;

            stats.sendBytes = this.statistics.sendBytes;
            stats.receiveBytes = this.statistics.receiveBytes;

            stats.localArray.addAll(this.statistics.localArray);
            stats.remoteArray.addAll(this.statistics.remoteArray);

            this.statistics.remoteArray.clear();
            this.statistics.localArray.clear();
        }

        Log.v("BRTC-stats", stats.toString());
        // The listener runs outside the lock, so a slow callback does not hold up writers of the
        // shared statistics.
        getEventHandler().onStatistics(stats);   // 在内部调用客户 callback

        if (0 == statisticsProcessTimestamp) {
            statisticsProcessTimestamp = System.currentTimeMillis();
        }

        // Schedule at a fixed 2s rate relative to the first run
        long delayTime = statisticsProcessTimestamp + 2000L - System.currentTimeMillis();
        statisticsHandler.postDelayed(statisticsProcess, delayTime > 0 ? delayTime : 0);
        statisticsProcessTimestamp += 2000L;
    }

    private void togglePublishStream(boolean isPublish) {
        checkIsOnJavaWorkThread();

        if (localStreams == null) {
            LogUtil.e("BRTC-Impl", "Failed to togglePublishStream because localStreams object is null.");
            return;
        }

        try {
            BRTCDef.BRTCVideoStreamType type = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
            prepareLocalStream(type);

            VloudStream publishVloudStream = localStreams.getVloudStream(type);
            if (publishVloudStream == null) {
                LogUtil.d("BRTC-Impl", "Failed to togglePublishStream because base vloud stream object is null.");
                return;
            }

            if (isPublish) {
                LogUtil.i("BRTC-Impl", "Publish stream");
                // The stream is added to the client before publish(); mirror mode and status
                // reporting are applied after publishing.
                client.addStream(publishVloudStream);
                publishVloudStream.publish();
                publishVloudStream.setVideoEncoderMirror(videoEncodeMirrorMode);
                publishVloudStream.startReportStatus();
            } else {
                LogUtil.i("BRTC-Impl", "Unpublish stream");
                // Anchors keep the local stream object and only stop reporting, unpublish it and
                // detach it from the client. Any other role releases it.
                if (roleType == BRTCDef.BRTCRoleType.BRTCRoleAnchor) {
                    publishVloudStream.stopReportStatus();
                    publishVloudStream.stopGetAudioLevel();
                    publishVloudStream.unregisterObserver();
                    publishVloudStream.unPublish(false);
                    client.removeStream(publishVloudStream);
                } else {
                    releaseLocalStream(true, type);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    private void takeSnapshotOfUser(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCListener.BRTCSnapShotListener listener) {
        VloudStream vloudStream = null;
        // Only the local user's id with live local streams uses the local lookup; any other id is
        // looked up among remote users.
        if (userId != null && userId.equals(localUserId) && localStreams != null) {
            vloudStream = localStreams.getVloudStream(streamType);
        } else {
            BRTCVloudStreamWrapper userStreams = remoteUsers.get(userId);
            if (userStreams != null) {
                BRTCVloudStream stream = userStreams.getStreamByType(streamType);
                if (stream != null) {
                    vloudStream = stream.getVloudStream();
                }
            }
        }
        if (vloudStream != null) {
            // The listener gets the requested user id along with the bitmap.
            vloudStream.takeSnapshot(bitmap -> listener.onSnapShotVideo(userId, bitmap));
        } else {
            LogUtil.e("BRTC-Impl", "Not found this user: " + userId + ", cannot make a snapshot");
        }
    }

    @RequiresApiLevel(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unInitScreenCapturer() {
        if (screenShareThread != null) {
            // Waits at most 2 s for the screen-share thread. On interrupt, that thread is
            // interrupted and the reference is dropped anyway.
            screenShareThread.quitSafely();
            try {
                screenShareThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                screenShareThread.interrupt();
            }
            screenShareThread = null;
        }
    }


    @RequiresApiLevel(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unInitStatisticsReporter() {
        // Teardown runs on the work thread, inline when already there and posted otherwise. With
        // no handler, nothing is done.
        if (Thread.currentThread() == handlerThread) {
            unInitStatisticsReporterInternal();
        } else if (handler != null) {
            handler.post(() -> unInitStatisticsReporterInternal());
        }
    }

    @RequiresApiLevel(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unInitStatisticsReporterInternal() {
        if (statisticsThread != null) {
            // quitSafely lets already-due messages run, and the join waits up to 4 s. Clearing
            // statisticsHandler makes timerStatistics return at once.
            statisticsThread.quitSafely();
            try {
                statisticsThread.join(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                statisticsThread.interrupt();
            }
            statisticsThread = null;
            statisticsHandler = null;
        }
    }

    private void unsubscribe(BRTCVloudStream brtcStream) {
        checkIsOnJavaWorkThread();

        // The flag is cleared even when the stream has no VloudStream.
        brtcStream.setSendSubscribe(false);
        VloudStream vloudStream = brtcStream.getVloudStream();
        if (vloudStream != null) {
            LogUtil.i("BRTC-Impl", "unsubscribe " + vloudStream.getUserId() + ", " + vloudStream.getStreamId());
            vloudStream.stopReportStatus();
            vloudStream.stopGetAudioLevel();
            vloudStream.unSubscribe();
        }
    }

    private void updateClosestSupportedCameraCaptureResolution() {
        if (cameraCaptureWrapper != null && videoConfig != null && videoConfig.resolution != null) {
            Size closestSize = cameraCaptureWrapper.getClosestSizeByResolution(videoConfig.resolution.width, videoConfig.resolution.height);
            LogUtil.i("BRTC-Impl", "Update closest camera capture resolution, request(" + videoConfig.resolution.width + "x" + videoConfig.resolution.height + "), closest(" + closestSize.width + "x" + closestSize.height + ")");
            // The request is overwritten with the closest supported size, so later size checks,
            // such as the small-stream comparison, see the adjusted size.
            videoConfig.resolution.width = closestSize.width;
            videoConfig.resolution.height = closestSize.height;
        }
    }

    private void muteAllRemoteAudio2(boolean isMute) {
        // Stored before the loop, so the flag reflects the request even when no remote users are
        // present.
        this.isAudioAllMute = isMute;

        for (Map.Entry<String, BRTCVloudStreamWrapper> entry : remoteUsers.entrySet()) {
            BRTCVloudStreamWrapper userStream = entry.getValue();
            if (userStream != null) {
                for (BRTCVloudStream stream : userStream.getAllStreams()) {
                    muteRemoteAudioStreamInternal(stream, isMute);
                }
            }
        }
    }

    private void checkMicPhonePermission() {
        if (!CameraCaptureWrapper.hasMicPhonePermission(context)) {
            reportError(-1317);
        }
    }

    private void muteAllRemoteVideo(boolean isMute) {
        this.isVideoAllMute = isMute;

        for (Map.Entry<String, BRTCVloudStreamWrapper> entry : remoteUsers.entrySet()) {
            BRTCVloudStreamWrapper userStream = entry.getValue();
            if (userStream != null) {
                for (BRTCVloudStream stream : userStream.getAllStreams()) {
                    muteRemoteVideoStreamInternal(stream, isMute);
                }
            }
        }
    }

    private void startLocalAudioInternal() {
        client.startLocalAudio();
    }

    private void muteLocalAudioInternal(boolean mute) {
        // Muting needs no permission; only unmuting is checked.
        if (!mute) {
            if (!hasAudioPurview()) {
                // No microphone permission: report instead of unmuting
                reportError(-1317);
                return;
            }
        }

        if (localStreams != null) {
            BRTCDef.BRTCVideoStreamType type = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
            BRTCStream brtcStream = localStreams.getBRTCStream(type);
            if (brtcStream != null) {
                boolean isVideoMuted = brtcStream.isMuteVideo();
                // With video already muted, a change of audio state publishes or unpublishes the
                // whole stream. Unmuting audio publishes it and muting audio unpublishes it, so a
                // stream with both muted is not sent.
                if (isVideoMuted && mute != brtcStream.isMuteAudio()) {
                    togglePublishStream(!mute);
                }
                brtcStream.setMuteAudio(mute);
            } else {
                LogUtil.i("BRTC-Impl", "muteLocalAudio BRTCStream is null!!!");
            }

            VloudStream vloudStream = localStreams.getVloudStream(type);
            if (vloudStream != null) {
                try {
                    vloudStream.enableAudio(!mute);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.i("BRTC-Impl", "muteLocalAudio VloudStream is null!!!");
            }
        } else {
            LogUtil.i("BRTC-Impl", "muteLocalAudio localStreams is null!!!");
        }
    }

    @Override
    public void addLocalPreview(BRTCVideoView videoView) {
        if (!checkVideoViewType(videoView)) return;
        if (mainHandler == null) return;
        // Dropped when there is no main handler; setupCanvas requires the main thread.
        mainHandler.post(() -> setupLocalCanvas(videoView));
    }

    @Override
    public void addRemoteView(String uid, int streamType, BRTCVideoView videoView) {
        if (!checkVideoViewType(videoView)) return;
        if (mainHandler == null) return;
        mainHandler.post(() -> setupRemoteCanvas(videoView, uid, streamType));
    }

    @RequiresApiLevel(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void destroy() {
        LogUtil.i("BRTC-Impl", "VloudRTC destroy, handler: " + handler + ", handlerThread:" + handlerThread);
        unInitStatisticsReporter();
        if (screenCapture != null) {
            screenCapture.hideFloatingWindow();
        }
        // releaseAllResources runs on the work thread after the statistics teardown, which was
        // either done inline or posted earlier to the same handler.
        if (handlerThread != null && handler != null) {
            handler.post(() -> releaseAllResources());
            handler.removeCallbacks(statisticsProcess);
        }
        // The base destroy runs only from API 18 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.destroy();
        }
    }

    @Override
    public void enableAudioVolumeEvaluation(int intervalMs) {
        this.enableAudioVolume = intervalMs > 0;
        // Intervals of 0 or less switch evaluation off; positive ones are raised to at least 100
        // ms, so 50 becomes 100.
        this.audioVolumeIntervalMs = Math.max(100, intervalMs);
    }

    public int enableCameraAutoFocus(boolean enabled) {
        return cameraCaptureWrapper == null ? 0 : cameraCaptureWrapper.enableCameraAutoFocus(enabled);
    }

    @Override
    public int enableEncSmallVideoStream(boolean enabled, BRTCSendVideoConfig smallVideoConfig) {
        LogUtil.i("BRTC-Impl", "enableEncSmallVideoStream, enable:" + enabled + ", config:" + smallVideoConfig);
        // Without a work thread, nothing is stored and -1 is returned.
        if (handler == null) {
            return -1;
        }

        int ret;
        if (enabled) {
            this.smallVideoConfig = smallVideoConfig;

            // The small stream must be strictly smaller than the main stream
            ret = videoConfig.resolution.width > smallVideoConfig.resolution.width && videoConfig.resolution.height > smallVideoConfig.resolution.height ? 0 : -1;
        } else {
            this.smallVideoConfig = null;
            ret = 0;
        }

        return ret;
    }

    @Override
    public boolean enableTorch(boolean enabled) {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.enableTorch(enabled);
    }

    public void enableVoiceEarMonitor(boolean enable) {
        if (client != null) {
            client.EnableVoiceEarMonitor(enable);
        }
    }

    @Override
    public int getAudioCaptureVolume() {
        // Blocks the caller until the work thread has read the level.
        return (Integer) ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> getLocalRecordVolume());
    }

    @Override
    public int getAudioPlayoutVolume() {
        return VloudClient.getSpeakerVolume(isSpeakerOn);
    }

    public float getCameraZoomMaxRatio() {
        return cameraCaptureWrapper == null ? 0f : cameraCaptureWrapper.getCameraZoomMaxRatio();
    }

    public long getMusicCurrentPosInMS(int index) {
        return client != null ? client.GetMusicCurrentPosInMS(index) : 0;
    }

    public long getMusicDurationInMS(String path) {
        return client != null ? client.GetMusicDurationInMS(path) : 0;
    }

    public VloudBeautyManager getVloudBeautyManager() {
        return VloudClient.getVloudBeautyManager();
    }
}
