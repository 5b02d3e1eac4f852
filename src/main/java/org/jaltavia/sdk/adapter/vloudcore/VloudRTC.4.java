package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import androidx.annotation.RequiresApi;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCInternalParams;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.adapter.MainThreadProxyEventHandler;
import org.jaltavia.sdk.adapter.utils.Utils;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.utils.LogConverter;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientObserver;
import org.jaltavia.webrtc.sdk.VloudDevice;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;

public class VloudRTC extends ABRTC {
    private VloudClient client;
    private VloudClientObserver clientObserver;

    private DisplayOrientationDetector orientationEventListener;
    private CameraCaptureWrapper cameraCaptureWrapper;
    private final CameraCaptureWrapper.CameraDeviceEventListener cameraDeviceEventListener;
    private ScreenCapturerAndroid screenCapturerAndroid;
    private BRTCScreenCapture screenCapture;
    private final Map<String, BRTCVloudStreamWrapper> remoteUsers = new ConcurrentHashMap<>();
    private LocalStreamWrapper localStreams;
    private boolean printStatsReport;
    private HandlerThread statisticsThread;
    private Handler statisticsHandler;
    private HandlerThread screenShareThread;
    private Handler screenShareHandler;
    private BRTCDef.BRTCVideoQosPreference brtcVideoQosPreference = BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth;
    private boolean enableNativeLog;

    private BRTCDef.BRTCLogLevel nativeLogLevel;

    private final String[] nativeTagBlacklist;

    private MainThreadProxyEventHandler eventHandler;

    /**
     * init() runs after construction, so everything it reads must already be set by the
     * constructor.
     */
    public static VloudRTC createVloudRTC(BRTCInternalParams params) {
        VloudRTC rtc = new VloudRTC(params);
        rtc.init();
        return rtc;
    }

    private boolean checkVideoViewType(BRTCVideoView view) {
        // Any other view type is rejected with a log and false. Nothing is thrown.
        if (!(view instanceof BRTCAdaptCanvas)) {
            LogUtil.e("BRTC-Impl", "Wrong video view type, use BRTCAdaptCanvas");
            return false;
        }
        return true;
    }

    /**
     * Does nothing until local streams exist. The canvas is set up at once under "local_" plus the
     * user id. Attaching it to the stream is posted to the work thread, where stream lookups must
     * run.
     */
    private void setupLocalCanvas(BRTCVideoView view) {
        if (localStreams != null) {
            setupCanvas(view, "local_" + localStreams.getMainBRTCVloudStream().getUserId(), true);
            Handler handler = this.handler;
            if (handler != null) {
                handler.post(() -> addLocalCanvas(view));
            }
        }
    }

    /**
     * Setup happens on the calling thread. Attaching to the stream is posted to the work thread,
     * and is skipped if the handler is gone.
     */
    private void setupRemoteCanvas(BRTCVideoView view, String userId, int streamType) {
        setupCanvas(view, userId, false);
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(() -> addRemoteCanvas(userId, streamType, view));
        }
    }

    /**
     * Runs on the work thread. The view is cast without a check, so only BRTCAdaptCanvas views may
     * reach here. A missing stream is logged, not thrown.
     */
    private void addRemoteCanvas(String userId, int streamType, BRTCVideoView view) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.fromInt(streamType));
        if (stream != null) {
            stream.addRenderCanvas(((BRTCAdaptCanvas) view).getCanvas());
        } else {
            LogUtil.w("BRTC-Impl", "Not found BRTCVloudStream for the user (" + userId + ", " + streamType + "), cannot add new BRTCAdpatCanvas");
        }
    }

    private void switchRemoteStreamIndex(String userId, int streamType) {
        switchStreamIndex(getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.fromInt(streamType)), streamType);
    }

    private void setRemoteRenderRotation(String userId, int rotation) {
        // Rotation and fill mode apply to the camera stream, the big one or else the small one,
        // never to the screen stream.
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }
        stream.setRenderRotation(rotation);
    }

    private void setRemoteRenderMode2(String userId, BRTCDef.BRTCVideoFillMode fillMode) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }
        stream.setRenderMode(fillMode);
    }

    private void setRemoteMirrorMode(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirrorType) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, streamType);
        if (stream == null) {
            return;
        }
        stream.setMirrorMode(mirrorType == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable ?
                        InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL : InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE,
                false);
    }

    private BRTCListener getEventHandler() {
        // Never returns null, so callers can fire events without checking. Events sent before a
        // handler is set are dropped.
        return eventHandler == null ? new NullBRTCListener() : eventHandler;
    }

    /**
     * Must run on the Java work thread. A null or unknown userId gives null. Only Sub returns the
     * screen stream. Any other type, Small included, returns the big stream when the user has one.
     */
    private BRTCVloudStream getStreamInfoByStreamType(String userId, BRTCDef.BRTCVideoStreamType streamType) {
        checkIsOnJavaWorkThread();
        if (userId == null) {
            return null;
        }
        BRTCVloudStreamWrapper wrapper = remoteUsers.get(userId);
        if (wrapper != null) {
            if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
                return wrapper.getStreamByType(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
            }
            // Prefer the big stream, fall back to the small one when there is none
            return wrapper.getStreamByType(wrapper.getStreamByType(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig) == null
                    ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall
                    : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        }
        return null;
    }

    /**
     * Each wrapper's streams are removed before the map is emptied. Must run on the work thread.
     */
    private void clearRemoteUserMap() {
        checkIsOnJavaWorkThread();
        for (BRTCVloudStreamWrapper wrapper : remoteUsers.values()) {
            if (wrapper != null) {
                wrapper.removeAll();
            }
        }
        remoteUsers.clear();
    }

    @RequiresApi(api = 18)
    private void initStatisticsReporter() {
        // Runs inline when already on the work thread. Otherwise it is posted, and nothing happens
        // if the handler is null.
        if (Thread.currentThread() == handlerThread) {
            initStatisticsReporterInternal();
        } else {
            if (handler != null) {
                handler.post(this::initStatisticsReporterInternal);
            }
        }
    }

    @RequiresApi(api = 18)
    private void initStatisticsReporterInternal() {
        // Called first on every init, so repeated calls pass through the teardown before a new
        // thread and handler are made.
        unInitStatisticsReporter();
        statisticsThread = new HandlerThread("VloudStatisticsThread");
        statisticsThread.start();
        statisticsHandler = new Handler(statisticsThread.getLooper());

        timerStatistics();
    }

    private void initScreenCapturer() {
        // The capture object, thread and handler are created once. Later calls only hand the same
        // handler to the capture again.
        if (screenCapture == null) {
            screenCapture = new BRTCScreenCapture(context);
            screenShareThread = new HandlerThread("screen_setup_thread", 5);
            screenShareThread.start();
            screenShareHandler = new Handler(screenShareThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Screen projection granted: create and publish the screen stream
                        case 2: {
                            LogUtil.i("ccc", "MSG_SCREEN_INIT_PROJECTION");
                            if (localStreams != null) {
                                // The literal string "null" as sub stream id means no screen
                                // stream exists yet. Only then is a new "screen-<uuid>" id created
                                // and its video unmuted. Otherwise the existing sub stream is
                                // reused.
                                if (localStreams.getSubBRTCVloudStream().getStreamId().equals("null")) {
                                    String streamId = "screen-" + UUID.randomUUID().toString();
                                    localStreams.addStream(streamId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                    localStreams.getSubBRTCVloudStream().setMutedVideo(false);
                                }
                                // msg.arg1, msg.arg2 and msg.obj (an Intent) are handed to
                                // initProjection unchanged. The sender must fill all three.
                                screenCapturerAndroid = screenCapture.initProjection(msg.arg1, msg.arg2, (Intent) msg.obj);
                                // The stream is added to the client, published and set to report
                                // status only if preparation succeeded. On failure the capturer
                                // created above is kept, but nothing is published.
                                if (prepareLocalStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub)) {
                                    VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                    client.addStream(vloudStream);
                                    vloudStream.publish();
                                    vloudStream.startReportStatus();
                                } else {
                                    LogUtil.e("BRTC-Impl", "Failed to create local video stream");
                                }
                            }
                        }
                        break;
                        // Set up the screen capture
                        case 3:
                            screenCapture.doScreenSetup();
                            break;
                        // Stop the screen capture and release the screen stream
                        case 4:
                            if (localStreams != null) {
                                VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                if (vloudStream != null) {
                                    // Status reporting is stopped before the stream is released.
                                    // The stopped event with code 0 fires only when a sub stream
                                    // actually existed.
                                    vloudStream.stopReportStatus();
                                    releaseLocalStream(true, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                    if (eventHandler != null) {
                                        eventHandler.onScreenCaptureStoped(0);
                                    }
                                }
                            }
                            // Cleared whether or not a stream was released, so a later projection
                            // starts from no capturer.
                            screenCapturerAndroid = null;
                            break;
                        // Screen projection rejected
                        case 5: {
                            screenCapture.rejectProjection();
                            break;
                        }
                    }
                }
            };
        }
        screenCapture.setHandler(screenShareHandler);
    }

    private void init() {
        orientationEventListener = new DisplayOrientationDetector(context);
        orientationEventListener.setListener(this::updateEncRotation);
        cameraCaptureWrapper = new CameraCaptureWrapper(context);
        cameraCaptureWrapper.setCameraDeviceListener(cameraDeviceEventListener);
        // These process-wide settings and the log and audio sinks are applied before initGlobals
        // and create. Keep any new global setting ahead of those two calls.
        VloudClient.addFieldTrails("WebRTC-FlexFEC-03/Enabled/");
        VloudClient.addFieldTrails("WebRTC-FlexFEC-03-Advertised/Enabled/");
        VloudClient.addFieldTrails("WebRTC-SendNackDelayMs/10/");
        VloudClient.setOpusEncodeRedundancy(10);
        VloudClient.setVideoAdapter(VloudClient.VideoLowQualityType.BALANCED);
        initNativeLogSink();
        initAudioEventSink();
        VloudClient.initGlobals(context);
        client = VloudClient.create(proxyInfoReqUri, clientObserver);
        client.AddDevice(new VloudDevice(context, "2.0.14"));
        // reportInterval is multiplied by 1000 here, so 2 becomes 2000.
        client.statisticsStatus(true, reportInterval * 1000, 1);
        // Starts every instance with an empty remote user map.
        remoteUsers.clear();
        initScreenCapturer();
        // App foreground and background changes are forwarded to the client for the life of the
        // listener.
        Utils.getActivityLifecycle().addOnAppStatusChangedListener(VloudRTC.class, new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground() {
                LogUtil.i("BRTC-Impl", "AppToggleBackground: false");
                client.appToggleBackground(false);
            }

            @Override
            public void onBackground() {
                LogUtil.i("BRTC-Impl", "AppToggleBackground: true");
                client.appToggleBackground(true);
            }
        });
    }

    private void initAudioEventSink() {
        VloudClient.setRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioRecord init error: " + s);
                // Only a record init failure (-1302) and a microphone conflict (-1319) are
                // reported as errors. The other audio failures are only logged.
                reportError(-1302);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioRecord start error: " + audioRecordStartErrorCode + ", " + s);
                LogUtil.e("BRTC-AudioEvent", "AudioRecord start error: " + audioRecordStartErrorCode + ", " + s);
            }

            @Override
            public void onWebRtcAudioRecordError(String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioRecord error: " + s);
                LogUtil.e("BRTC-AudioEvent", "AudioRecord error: " + s);
            }
        });
        VloudClient.setTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioTrack init error: " + s);
                LogUtil.e("BRTC-AudioEvent", "AudioTrack init error: " + s);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioTrack start error: " + audioTrackStartErrorCode + ", " + s);
                LogUtil.e("BRTC-AudioEvent", "AudioTrack start error: " + audioTrackStartErrorCode + ", " + s);
            }

            @Override
            public void onWebRtcAudioTrackError(String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioTrack error: " + s);
                LogUtil.e("BRTC-AudioEvent", "AudioTrack error: " + s);
            }

            @Override
            public void onWebRtcAudioTrackRun() {
            }
        });
        VloudClient.setRecordStateCallback(new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override
            public void onWebRtcAudioRecordStart() {
                Logging.report(Logging.Severity.LS_INFO, "BRTC-AudioEvent", "AudioRecord start");
            }

            @Override
            public void onWebRtcAudioRecordStop() {
                Logging.report(Logging.Severity.LS_INFO, "BRTC-AudioEvent", "AudioRecord stop");
            }

            @Override
            public void onWebRtcAudioRecordMicConflict(int source) {
                Logging.report(Logging.Severity.LS_WARNING, "BRTC-AudioEvent", "AudioRecord: Microphone conflict, source:" + source);
                reportError(-1319, "Microphone conflict when initialize AudioRecord with source " + source);
            }
        });
        VloudClient.setTrackStateCallback(new JavaAudioDeviceModule.AudioTrackStateCallback() {
            @Override
            public void onWebRtcAudioTrackStart() {
                Logging.report(Logging.Severity.LS_INFO, "BRTC-AudioEvent", "AudioTrack start");
            }

            @Override
            public void onWebRtcAudioTrackStop() {
                Logging.report(Logging.Severity.LS_INFO, "BRTC-AudioEvent", "AudioTrack stop");
            }
        });
    }

    private void initNativeLogSink() {
        // Checked once at init. Changing enableNativeLog afterwards neither installs nor removes
        // the sink.
        if (!enableNativeLog) {
            return;
        }
        // The sink takes every severity from LS_VERBOSE up, so all filtering by level and tag
        // happens in the callback.
        VloudClient.setLoggable(new Loggable() {
            @Override
            public void onLogMessage(String msg, Logging.Severity logLevel, String tag) {
                // When printStatsReport is set, verbose upload-stats lines from vld_client tags go
                // straight to Logcat. They skip the level check and the tag blacklist.
                if (printStatsReport && logLevel == Logging.Severity.LS_VERBOSE && tag.startsWith("vld_client") && msg.contains("UploadReportStats")) {
                    Log.v("BRTC-stats", '[' + tag + ']' + msg);
                    return;
                }
                if (LogConverter.compareLogLevel(nativeLogLevel, logLevel)) {
                    // A tag that starts with any blacklist entry is dropped. An empty blacklist
                    // lets every tag through.
                    for (String s : nativeTagBlacklist) {
                        if (tag.startsWith(s)) {
                            return;
                        }
                    }
                    msg = '[' + tag + ']' + msg;
                    switch (logLevel) {
                        case LS_VERBOSE:
                            LogUtil.v("BRTC-native", msg);
                            break;
                        case LS_INFO:
                            LogUtil.i("BRTC-native", msg);
                            break;
                        case LS_WARNING:
                            LogUtil.w("BRTC-native", msg);
                            break;
                        case LS_ERROR:
                            LogUtil.e("BRTC-native", msg);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, Logging.Severity.LS_VERBOSE);
    }

    private VloudStreamConfig createConfig(String streamId, BRTCSendAudioConfig audioConfig, BRTCSendVideoConfig videoConfig, BRTCSendVideoConfig screenVideoConfig, BRTCDef.BRTCVideoStreamType streamType, boolean audioMuted, boolean videoMuted) {
        VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.create();
        builder.setStreamId(streamId);
        // The stream id alone marks screen sharing: any id containing "screen" is sent without
        // audio. The "screen-" prefix given to new sub streams depends on this.
        boolean isScreenCapture = streamId.contains("screen");
        builder.setSubjectHasAudio(!isScreenCapture && hasAudioPurview());
        builder.setSubjectHasVideo(hasVideoPurview());
        builder.setSubjectAudioEnable(audioMuted);
        builder.setSubjectVideoEnable(videoMuted);
        // Only Clear keeps resolution under degradation. Every other preference, the default
        // Smooth included, keeps frame rate.
        builder.setVloudDegradationPreference(brtcVideoQosPreference == BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear
                ? VloudStreamConfig.VloudDegradationPreference.MAINTAIN_RESOLUTION
                : VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE);
        Map<String, Boolean> configKV = new HashMap<>();
        Map<String, Integer> configKVInitValue = new HashMap<>();
        // Without an audio config, the processing flags default to on. Below, AEC dump and AGC2
        // default to off, and the AGC2 gain to 0.
        configKV.put("highpass_filter", audioConfig == null || audioConfig.enableHighpassFilter);
        configKV.put("noise_suppression", audioConfig == null || audioConfig.enableNs);
        configKV.put("echo_cancellation", audioConfig == null || audioConfig.enableAec);
        configKV.put("auto_gain_control", audioConfig == null || audioConfig.enableAgc);
        configKV.put("delay_agnostic_aec", audioConfig == null || audioConfig.enableDaAec);
        configKV.put("aec_dump_file_enable", audioConfig != null && audioConfig.enableAecDumpFile);

        configKV.put("auto_gain_control2", audioConfig != null && audioConfig.enableAgc2);
        // Enabling delay-agnostic AEC forces both AEC3 flags on, even when they are set false.
        // With no audio config all three are on.
        configKV.put("aec3_use_external_delay_estimator", audioConfig == null || audioConfig.enableAEC3ExternalDelayEstimator || audioConfig.enableDaAec);
        configKV.put("aec3_use_the_ability", audioConfig == null || audioConfig.enableAec3 || audioConfig.enableDaAec);

        configKVInitValue.put("auto_gain_control2_db", audioConfig != null ? audioConfig.valueAgc2GainDb : 0);
        // Only Sub is marked as screen video. Big and Small are both sent as camera.
        builder.setVideoStreamType(streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub
                ? VloudStreamConfig.VideoStreamType.SCREEN : VloudStreamConfig.VideoStreamType.CAMERA);
        builder.setAudioProcessConfig(configKV);
        builder.setAudioProcessValueConfig(configKVInitValue);
        builder.setAudioNack(true)
                .setAudioProcessing(true);
        // Without an audio config, Opus is used with bandwidth 32.
        if (audioConfig == null) {
            builder.setAudioCodec(BRTCSendAudioConfig.AudioCodec.OPUS.name())
                    .setAudioBandWidth(32);
        } else {
            builder.setAudioBandWidth(audioConfig.bitrate).setAudioCodec(audioConfig.codec.name());
        }
        // Defaults without a video config are H264 at 15 fps with one 640x360 layer at 400.
        if (videoConfig == null) {
            builder.setVideoCodec(BRTCSendVideoConfig.VideoCodec.H264.name())
                    .setFps(BRTCSendVideoConfig.FRAME_RATE.FRAME_RATE_FPS_15.getValue())
                    .addVideoInfo(640, 360, 400);
        } else {
            BRTCSendVideoConfig.BRTCVideoResolution resolution = videoConfig.resolution;
            builder.addVideoInfo(resolution.width, resolution.height, videoConfig.bitrate);
            builder.setVideoCodec(videoConfig.codec.name()).setFps(videoConfig.frameRate);
        }
        // The screen layer is appended after the camera layer, so the camera layer is always first
        // in the video info list.
        if (screenVideoConfig != null) {
            BRTCSendVideoConfig.BRTCVideoResolution resolution = screenVideoConfig.resolution;
            builder.addVideoInfo(resolution.width, resolution.height, screenVideoConfig.bitrate);
        }
        return builder.getConfig();
    }
}
