/*
 * Bridges the public BRTC calling API onto a native VloudClient and its VloudStream objects.
 * Public methods validate their input and then post the real work to the shared worker handler.
 * View setup first runs on mainHandler, because setupCanvas checks for the main thread, and then
 * hops to the worker for the stream lookup. Callbacks from the client observer, the stream
 * observer and the camera listener are re-posted to the worker, which reads and changes
 * remoteUsers, localStreams and the mute flags and reports results through getEventHandler. Stream
 * reports feed statisticsLock-guarded statistics that a separate thread drains every 2000 ms, and
 * a screen-share handler thread creates, publishes and releases the sub stream. The expected order
 * is createVloudRTC, setListener, joinRoom, preview and publish calls, and finally leaveRoom and
 * destroy.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.baijiayun.HardwareVideoEncoderFactory;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.Size;
import com.baijiayun.ThreadUtils;
import com.baijiayun.VideoCapturer;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import org.jaltavia.sdk.adapter.utils.HandlerManager;
import org.jaltavia.sdk.adapter.utils.Utils;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.sdk.utils.LogConverter;
import org.jaltavia.sdk.utils.TransErrorCode;
import org.jaltavia.webrtc.sdk.VloudBeautyManager;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientImp;
import org.jaltavia.webrtc.sdk.VloudClientObserver;
import org.jaltavia.webrtc.sdk.VloudDevice;
import org.jaltavia.webrtc.sdk.VloudMusicObserver;
import org.jaltavia.webrtc.sdk.VloudMusicParam;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.VloudStreamImp;
import org.jaltavia.webrtc.sdk.VloudStreamObserver;
import org.jaltavia.webrtc.sdk.VloudUser;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;
import org.jaltavia.webrtc.sdk.bean.VloudRoomInfo;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;
import org.jaltavia.webrtc.sdk.stats.VloudStatsReport;
import org.jaltavia.webrtc.sdk.util.CpuUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts the ABRTC interface onto VloudClient. Native callbacks that change state are posted to
 * the work thread, and the process methods assert they run there.
 *
 * Adapter that forwards BRTC calls to VloudClient. Most calls are posted to one shared handler so
 * that they run in order on its thread. Calls made before joinRoom has obtained that handler are
 * dropped.
 *
 * Adapter that drives a VloudClient. Most setters post their work to the worker handler and
 * silently do nothing once that handler is null. View setup instead goes through mainHandler.
 */
public class VloudRTC extends ABRTC {
    /**
     * Log tags for LogUtil and android.util.Log. Much of the class writes the same texts as
     * literals rather than through these constants, so renaming a constant does not change those
     * call sites.
     */
    private static final String TAG = "BRTC-Impl";
    private static final String NATIVE_TAG = "BRTC-native";
    private static final String NATIVE_TAG_STATS_REPORT = "BRTC-stats";
    private static final String CLIENT_OBSERVER_TAG = "BRTC-ClientObserver";
    private static final String STREAM_OBSERVER_TAG = "BRTC-StreamObserver";
    private static final String AUDIO_EVENT_SINK_TAG = "BRTC-AudioEvent";

    private static final String LOG_REPORT_TAG = "VloudRTC";

    // WebRTC field trial 配置
    private static final String TRIAL_CONFIG_SEND_NACKDELAY = "WebRTC-SendNackDelayMs/10/";
    /**
     * Field-trial strings in the "Name/Value/" form used by WebRTC field trials. init registers
     * all three globally before VloudClient.initGlobals and create. setExtraParameters builds the
     * same form for extra trials by concatenating key and value.
     */
    private static final String TRIAL_CONFIG_VIDEO_FLEXFEC = "WebRTC-FlexFEC-03/Enabled/";
    private static final String TRIAL_CONFIG_VIDEO_FLEXFEC_ADVERTISED = "WebRTC-FlexFEC-03-Advertised/Enabled/";

    // 最小上报时间间隔
    private static final int AUDIO_LEVEL_INTERVAL_MS = 100;
    // sdk状态上报的延迟
    private static final int STATISTICS_DELAY = 2000;

    /**
     * Created by setListener to wrap the application listener so callbacks are delivered through
     * mainHandler. While it is null, getEventHandler hands out a fresh NullBRTCListener, so events
     * raised before a listener is set go nowhere.
     */
    private MainThreadProxyEventHandler eventHandler;
    /**
     * Created once in init with clientObserver as its observer. Room join and leave, stream add
     * and remove, messaging, music and ear-monitor calls all go through this single instance.
     */
    private VloudClient client;

    /**
     * Concurrent map so entries can be read and changed from several threads without external
     * locking; it rejects null keys and values.
     * Keyed by user id. ConcurrentHashMap rejects null keys, so ids must be non-null; empty ids
     * are skipped before insertion.
     */
    private final Map<String, BRTCVloudStreamWrapper> remoteUsers = new ConcurrentHashMap<>();

    /**
     * Built by joinRoomWithParams for the joining user. leaveRoomInternal and releaseAllResources
     * set it back to null, which is why nearly every local-stream path null-checks it before
     * touching the main or sub stream.
     */
    private LocalStreamWrapper localStreams;

    /**
     * Non-null only while small-stream encoding is enabled. prepareLocalStream passes it to
     * createConfig as the extra video layer, after overwriting its codec with chooseCodec.
     */
    private BRTCSendVideoConfig smallVideoConfig;
    /**
     * Encoding settings for the camera stream. updateClosestSupportedCameraCaptureResolution
     * rewrites its resolution to the nearest size the camera supports. setWatermark positions the
     * logo against this resolution, and enableEncSmallVideoStream compares the small layer against
     * it.
     */
    private BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig();
    /**
     * Encoding settings for the screen-share stream. startScreenCapture replaces it only when a
     * non-null config is passed, so a null config keeps the previous one.
     */
    private BRTCSendVideoConfig screenConfig = new BRTCSendVideoConfig();

    /**
     * Audio encoder and processing settings read by createConfig whenever a local stream is built.
     * Changes made here or through brtc.audio.config only affect streams created afterwards.
     */
    private BRTCSendAudioConfig audioConfig = new BRTCSendAudioConfig();
    /**
     * Only copied into smallVideoConfig by prepareLocalStream. The codec_name extra parameter sets
     * it, with 0 choosing H264 and 1 choosing VP8; any other value leaves it unchanged.
     */
    private BRTCSendVideoConfig.VideoCodec chooseCodec = BRTCSendVideoConfig.VideoCodec.H264;// Default codec is h264.

    //是否开启native日志
    private boolean enableNativeLog;
    // native的日志等级设置
    private BRTCDef.BRTCLogLevel nativeLogLevel = BRTCDef.BRTCLogLevel.BRTCLogLevelInfo;

    /**
     * A single listener instance attached to every local stream that prepareLocalStream creates.
     * setLocalVideoProcessListener swaps the inner application listener without recreating any
     * stream.
     */
    private final BRTCVideoFrameListener videoFrameListener = new BRTCVideoFrameListener();

    /**
     * Audience role blocks unmuting in muteLocalAudio and muteLocalVideo. It also makes
     * togglePublishStream release the local stream entirely instead of just unpublishing it.
     */
    private BRTCDef.BRTCRoleType roleType = BRTCDef.BRTCRoleType.BRTCRoleAnchor; //主播 or 观众, 默认是主播

    /**
     * 是否在推流上设置水印
     */
    private boolean isSetWatermarked = false;
    /**
     * Read together with cameraEnumType from the camera_enum_type extra parameter. If that object
     * fails to parse, it falls back to true.
     */
    private boolean cameraToTexture;
    /**
     * Created in init and disposed then nulled by releaseAllResources. Camera queries such as
     * torch, zoom and focus return neutral values (false or 0) once it is gone.
     */
    private CameraCaptureWrapper cameraCaptureWrapper;
    /**
     * Name of the camera enumerator to use. prepareLocalStream applies it only when non-null and
     * non-empty; a parse failure of camera_enum_type sets it to "camera2".
     */
    private String cameraEnumType;
    /**
     * Gate for onStreamAudioReport: no volume reports are processed unless
     * enableAudioVolumeEvaluation was called with a positive interval. releaseAllResources resets
     * it to false.
     */
    private boolean enableAudioVolume;

    /**
     * Minimum gap between onUserVoiceVolume callbacks. enableAudioVolumeEvaluation clamps it to at
     * least AUDIO_LEVEL_INTERVAL_MS.
     */
    private int audioVolumeIntervalMs;

    /**
     * Dedicated monitor object; being final, every thread synchronizes on the same instance.
     * Guards every read and write of statistics.
     */
    private final Object statisticsLock = new Object();

    //录屏用的handler和线程
    private HandlerThread screenShareThread;
    /**
     * Runs on screenShareThread and turns BRTCScreenCapture messages into sub-stream creation,
     * publication and release. Those steps therefore run on this thread, not on the worker.
     */
    private Handler screenShareHandler;
    /**
     * Created once by initScreenCapturer during init and never replaced. Screen-share calls guard
     * against null, but setGSensorMode and calculateStatistics read it directly.
     */
    private BRTCScreenCapture screenCapture;
    /**
     * Accumulator shared between the worker, which appends per-stream entries in
     * calculateStatistics, and the statistics thread, which copies and clears them in
     * timerStatistics. Both sides hold statisticsLock.
     */
    private final BRTCStatistics statistics = new BRTCStatistics();

    // 统计上报使用的handler和线程
    private Handler statisticsHandler;
    /**
     * Started by initStatisticsReporterInternal and quit by unInitStatisticsReporterInternal. The
     * latter also nulls statisticsHandler, so a pending timerStatistics returns without
     * rescheduling.
     */
    private HandlerThread statisticsThread;

    /**
     * The JoinConfig sent on the most recent join. It is rebuilt on every joinRoomWithParams call.
     */
    private JoinConfig config;

    /**
     * Set by processRoomError(String) after it tears down the local main stream. While it is true,
     * the next onRoomJoined restores the previous local state instead of reporting onEnterRoom,
     * and processRoomError() clears it again.
     */
    private boolean isRoomErroring = false;

    /**
     * Counts resetPreview attempts after onCameraFreezed. It is capped at
     * CAMERA_EXCEPTION_RETRY_COUNT and reset to 0 by onFirstFrameAvailable.
     */
    private int cameraFreezedRetryCount = 0;
    private static final int CAMERA_EXCEPTION_RETRY_COUNT = 10;
    /**
     * Counts resetPreview attempts after onCameraError. Like the freeze counter, it is capped at
     * CAMERA_EXCEPTION_RETRY_COUNT and reset by the first camera frame.
     */
    private int cameraErrorRecoveryCount = 0;

    /**
     * Delay before each camera recovery attempt. With the cap of 10, recovery from one burst of
     * errors spans at most about 20 seconds of retries.
     */
    private static final int CAMERA_EXCEPTION_RETRY_TIME_INTERVAL = 2 * 1000;

    /**
     * createConfig maps Clear to MAINTAIN_RESOLUTION and every other preference to
     * MAINTAIN_FRAMERATE. setNetworkQosParam only stores the value, so streams already created
     * keep their old preference.
     */
    private BRTCDef.BRTCVideoQosPreference brtcVideoQosPreference = BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth;

    /**
     * Set from brtc.app.config. It is passed into the join custom info and also to
     * client.setComments when a client exists at parse time.
     */
    private String comments;

    /**
     * Stored by startLocalAudio before the worker starts capture. prepareLocalStream passes its
     * value to startLocalAudio, and for Music it also turns off noise suppression and the
     * high-pass filter in audioConfig.
     */
    private BRTCDef.BRTCAudioQuality audioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;

    /**
     * Snapshot taken by processRoomError(String) of the main stream's canvases and its BRTCStream
     * mute state. processRoomError() uses it to rebuild preview and publishing after the room is
     * joined again.
     */
    private List<BRTCVideoView> oldCanvasList;
    private BRTCStream oldBRTCStream;

    /**
     * Defaults to 5. It is only updated when applyVideoMuteImage finds a main stream, and each
     * later prepareLocalStream applies the stored image and rate to the new stream.
     */
    private int mVideoBitmapFps = 5;

    /**
     * Image sent while local video is muted. It stays null until setVideoMuteImage succeeds
     * against an existing main stream.
     */
    private Bitmap mVideoBitmap;

    /**
     * Global remote mute flags, ORed with per-user mute requests and copied onto streams published
     * later. For example, with isVideoAllMute true, muteRemoteVideoStream(uid, false) still leaves
     * that user's video muted.
     */
    private boolean isVideoAllMute = false;
    private boolean isAudioAllMute = false;

    /**
     * Created in init with updateEncRotation as its callback. startLocalPreview enables it, and
     * stopLocalPreviewInternal and startScreenCapture disable it; calculateStatistics also polls
     * it on local reports.
     */
    private DisplayOrientationDetector orientationEventListener;

    /**
     * True from joinRoomWithParams until leaveRoomInternal. Stream reports, audio reports, track
     * changes and connection changes are ignored while it is false.
     */
    private boolean inRoom;

    /**
     * Tracks the last route chosen by setAudioRoute. getAudioPlayoutVolume uses it to pick which
     * volume to read from VloudClient.
     */
    private boolean isSpeakerOn;

    // 编码画面的角度默认是0
    private BRTCDef.BRTCVideoRotation videoEncoderRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
    /**
     * When not DISABLE, orientation changes drive the encoder rotation through checkEncRotation,
     * and setVideoEncoderRotation returns without storing or applying anything.
     */
    private BRTCDef.BRTCGSensorMode gravitySensorMode = BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE;
    // 发布画面的镜像模式
    private VloudStream.EncMirrorMode videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;

    // native日志标签黑名单
    // native日志的标签黑名单
    private final String[] nativeTagBlacklist = {
            "turn_port",
            "p2p_transport",
            "dtls_srtp_transport",
            "channel",
            "basic_port_allocator",
            "acm_receiver",
            "remote_ntp_time_estimator",
            "audio_device_buffer",
            "video_render_frames",
            "render_delay_buffer"
    };

    /**
     * Kept as one Runnable instance so that removeCallbacks in timerStatistics and destroy can
     * cancel the exact pending tick.
     */
    private final Runnable statisticsProcess = () -> timerStatistics();
    /**
     * Anchor of the fixed-rate statistics schedule. It is 0 until the first tick and then advances
     * by STATISTICS_DELAY on every tick.
     */
    private long statisticsProcessTimestamp;

    /**
     * Debug switch from debug_view_back_color. setupCanvas copies it onto both the application
     * canvas and the inner canvas it creates.
     */
    private boolean enableVideoColored;

    /**
     * When true, verbose native messages from vld_client tags that mention UploadReportStats go
     * straight to Log.v, ahead of the level filter and the tag blacklist.
     */
    private boolean printStatsReport = false;

    /**
     * The latest rounded audio level per user id, written by audio reports and cleared when a user
     * leaves.
     * As a ConcurrentHashMap it also rejects null keys and values.
     */
    private final ConcurrentHashMap<String, Integer> uidToVolumeState = new ConcurrentHashMap<>();
    /**
     * Time of the last onUserVoiceVolume emission. Starting at 0 means the first audio report
     * after enabling is emitted at once.
     */
    private long reportVolumeTs;

    /**
     * Subtracted from the current time in onRoomJoined, so onEnterRoom receives the elapsed join
     * time in milliseconds.
     */
    private long roomEnterTime;// 进入房间的时间戳

    /**
     * Set when the screen projection is granted and used by prepareLocalStream as the capturer for
     * the sub stream. It is cleared on MSG_SCREEN_STOP.
     */
    private ScreenCapturerAndroid screenCapturerAndroid;

    /**
     * Private so that instances come only from createVloudRTC. Extra parameters are applied here,
     * before init, so settings such as enableNativeLog and the audio-device flags are in place
     * when init reads them. client is still null at this point, so comments reach the server only
     * through the later JoinConfig.
     */
    private VloudRTC(BRTCInternalParams params) {
        super(params, "VloudJavaThread");

        setExtraParameters(params.extraParams);
    }

  /**
   * Music controls run on the worker. The public wrappers check that client is non-null before
   * posting, so these bodies call it directly.
   */
  private void startPlayMusicInternal(VloudMusicParam musicparam) {
    client.StartPlayMusic(musicparam);
  }

  private void stopPlayMusicInternal(int musicId) {
    client.StopPlayMusic(musicId);
  }

  private void pausePlayMusicInternal(int musicId) {
    client.PausePlayMusic(musicId);
  }

  private void resumePlayMusicInternal(int musicId) {
    client.ResumePlayMusic(musicId);
  }

  /**
   * Effective mute is the request ORed with isVideoAllMute. The lookup accepts big, small or sub
   * by type; an unknown user only logs a warning.
   */
  private void setRemoteVideoMuteState(String userId, int streamType, boolean isMute) {

    BRTCVloudStream brtcStream = getStreamInfoByStreamType(userId,
        BRTCDef.BRTCVideoStreamType.fromInt(streamType));
    if (brtcStream == null) {
      LogUtil.w("BRTC-Impl",
          "Not found stream info by id(" + userId + "), cannot set video mute state");
      return;
    }
    muteRemoteVideoStreamInternal(brtcStream, isVideoAllMute || isMute);
  }

  /**
   * Resolves the stream, subscribes when needed, unmutes muted video so frames flow, and attaches
   * the canvas with a listener that reports the first frame size once. It runs on the worker after
   * postRemoteView has prepared the canvas on the main thread.
   */
  private void renderRemoteVideo(final String userId, final int streamType, BRTCVideoView canvas) {
    BRTCVloudStream brtcVloudStream = getStreamInfoByStreamType(userId,
        BRTCDef.BRTCVideoStreamType.fromInt(streamType));

    if (brtcVloudStream == null) {
      LogUtil.e("BRTC-Impl", "Cannot start remote video view " +
          "(uid: " + userId + ", type: " + streamType + " since stream info not found");
      return;
    }

    boolean brtcStreamManulSub = false;

    boolean isSubStream = streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub.ordinal();

    // In manual receive mode, a camera stream is subscribed explicitly when it is not fully muted.
    // For example, audio muted and video not muted gives a manual subscribe; both muted gives
    // none.
    if (!isAutoRecvMode() && !isSubStream && (!brtcVloudStream.isMutedAudio() ||
        !brtcVloudStream.isMutedVideo())) {
      brtcStreamManulSub = true;
    }

    if (!brtcStreamManulSub) {
      LogUtil.i("BRTC-Impl", "startRemoteView, brtcVloudStream.isMutedAudio():" +
          brtcVloudStream.isMutedAudio() + ", brtcVloudStream.isMutedVideo():" +
          brtcVloudStream.isMutedVideo() + ", isAutoRecvMode():" + isAutoRecvMode());
    }

    LogUtil.i("BRTC-Impl", "startRemoteView, uid:" + userId + ", type:" + streamType +
        ", manual_sub:" + brtcStreamManulSub);

    // Sub (screen) streams are subscribed on every call, whatever the receive mode.
    if (isSubStream || brtcStreamManulSub) {
      LogUtil.i("BRTC-Impl", " " + userId);
      // For camera streams, the requested big or small type is recorded on the stream object
      // before subscribing.
      if (!isSubStream) {
        brtcVloudStream.setStreamType(BRTCDef.BRTCVideoStreamType.fromInt(streamType));
      }
      subscribe(brtcVloudStream);
    }

    Logging.report(
        Logging.Severity.LS_INFO,
        "VloudRTC",
        "startRemoteView, " + userId + ", " + brtcVloudStream.getStreamId()
    );

    // A view was requested, so muted video is unmuted. muteRemoteVideoStreamInternal also
    // subscribes a stream whose subscribe has not been sent yet.
    if (brtcVloudStream.isMutedVideo()) {
      muteRemoteVideoStreamInternal(brtcVloudStream, false);
    }

    BRTCAdaptCanvas vloudCanvas = (BRTCAdaptCanvas) canvas;
    // The callback reports the stream type the caller asked for, not the one stored on the stream
    // object.
    brtcVloudStream.renderCanvas(vloudCanvas.getCanvas(), new FirstRenderListener(new RenderCallback() {
      @Override
      public void onFrameSize(int width, int height, BRTCAdaptCanvas adpatCanvas) {
        getEventHandler()
            .onFirstVideoFrame(userId, streamType, width, height);
      }
    }, vloudCanvas));
  }

  /**
   * Moves an already rendered remote stream to another layer: canvases are cleared, the layer is
   * switched, and the new canvas is attached. If switchStreamIndex declines (single layer, same
   * type), the reported type stays the stream's current one.
   */
  private void switchRemoteStreamView(final String userId, final int streamType,
      BRTCVideoView canvas) {

    BRTCVloudStream brtcVloudStream = getStreamInfoByStreamType(userId,
        BRTCDef.BRTCVideoStreamType.fromInt(streamType));

    if (brtcVloudStream == null) {
      return;
    }
    brtcVloudStream.clearAllCanvas();
    switchStreamIndex(brtcVloudStream, streamType);

    BRTCAdaptCanvas vloudCanvas = (BRTCAdaptCanvas) canvas;
    brtcVloudStream.renderCanvas(vloudCanvas.getCanvas(), new FirstRenderListener(new RenderCallback() {
      @Override
      public void onFrameSize(int width, int height, BRTCAdaptCanvas adpatCanvas) {
        getEventHandler().onFirstVideoFrame(userId, brtcVloudStream.getStreamType().ordinal(), width, height);
      }
    }, vloudCanvas));

  }

  /**
   * Detaches one canvas from the matching remote stream and logs how many remain. Other canvases
   * and the subscription are untouched.
   */
  private void removeRemoteCanvas(String userId, int streamType, BRTCVideoView canvas) {

    BRTCVloudStream brtcVloudStream = getStreamInfoByStreamType(userId,
        BRTCDef.BRTCVideoStreamType.fromInt(streamType));

    if (brtcVloudStream != null) {
      int remainingCanvas = brtcVloudStream.removeRenderCanvas(
          ((BRTCAdaptCanvas) canvas).getCanvas()
      );
      LogUtil.i("BRTC-Impl", "After removing remote canvas for user(" + userId + "), current " +
          "canvas count : " + remainingCanvas);
    } else {
      LogUtil.w("BRTC-Impl", "Not found BRTCVloudStream for the user (" +
          userId + ", " + streamType + "), cannot remove BRTCAdpatCanvas");
    }
  }

  /**
   * Detaches a canvas from the main local stream only. It is a no-op before join or after leave,
   * when localStreams is null.
   */
  private void removeLocalCanvas(BRTCVideoView canvas) {
    if (localStreams != null) {
      LogUtil.i("BRTC-Impl", "Remove local preview canvas (" + canvas + ")");
      int remainingCanvas = localStreams.getMainBRTCVloudStream().removeRenderCanvas(
          ((BRTCAdaptCanvas) canvas).getCanvas()
      );
      LogUtil.i("BRTC-Impl", "After removing local preview canvas, current canvas count: " + remainingCanvas);
    }
  }

  /**
   * The parameter is the mute flag: true mutes, as setMuteVideo(enable) and enableVideo(!enable)
   * show. Permission is checked only when unmuting. While audio is already muted, a change in
   * video mute also publishes or unpublishes, so the stream is published only while at least one
   * medium is live. For example, audio and video both muted and enable=false gives
   * togglePublishStream(true).
   */
  private void muteLocalVideoInternal(boolean enable) {

    if (!enable && !hasVideoPurview()) {
      reportError(-1314);
      return;
    }

    if (localStreams != null) {
      BRTCStream brtcStream = localStreams.getBRTCStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

      if (brtcStream != null) {
        if (brtcStream.isMuteAudio()) { // 如果已经muteAudio
          if (enable != brtcStream.isMuteVideo()) { // 若要设置的enable和之前的不一样
            togglePublishStream(!enable);
          }
        }
        brtcStream.setMuteVideo(enable);
      } else {
        LogUtil.i("BRTC-Impl", "muteLocalVideo BRTCStream is null!!!");
      }

      VloudStream localStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
      if (localStream != null) {
        try {
          localStream.enableVideo(!enable);
        } catch (IllegalStateException ex) {
          ex.printStackTrace();
        }
      } else {
        LogUtil.i("BRTC-Impl", "muteLocalVideo VloudStream is null!!!");
      }
    } else {
      LogUtil.i("BRTC-Impl", "muteLocalVideo localStreams is null!!!");
    }
  }

  /**
   * Only stored; the settings take effect the next time prepareLocalStream builds a local stream
   * through createConfig.
   */
  private void setAudioEncoderConfig(BRTCSendAudioConfig audioConfig) {
    this.audioConfig = audioConfig;

    if (this.audioConfig != null) {
      LogUtil.i("BRTC-Impl", "Set audio encoder config: " + this.audioConfig);
    }
  }

  /**
   * Render mode, mirror and rotation setters apply only to the local main stream and silently do
   * nothing before join.
   */
  private void setLocalRenderModeInternal(BRTCDef.BRTCVideoFillMode renderMode) {
    if (localStreams != null) {
      localStreams.getMainBRTCVloudStream().setRenderMode(renderMode);
    }
  }

  private void setLocalMirrorMode(InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorMode) {
    if (localStreams != null) {
      localStreams.getMainBRTCVloudStream().setMirrorMode(mirrorMode, false);
    }
  }

  private void setLocalRenderRotation(int renderRotation) {
    if (localStreams != null) {
      localStreams.getMainBRTCVloudStream().setRenderRotation(renderRotation);
    }
  }

  /**
   * Runs on the worker after setupLocalPreview. It creates the camera stream if needed, aligns
   * camera facing, starts preview and then attaches the canvas.
   */
  private void startLocalPreviewInternal(boolean frontCamera, BRTCVloudStream finalLocalMainStream,
      BRTCVideoView localView) {

    boolean localStreamPrepared = prepareLocalStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
    if (!localStreamPrepared) {
      LogUtil.e("BRTC-Impl", "Failed to create local stream, cannot start preview");
      return;
    }
    CameraCaptureWrapper.CameraFacing cameraFacing =
        frontCamera ? CameraCaptureWrapper.CameraFacing.FRONT : CameraCaptureWrapper.CameraFacing.BACK;

    // The camera is switched only when the wrapper's facing differs from the requested one, so
    // repeated calls with the same facing do not flip the camera.
    if (cameraCaptureWrapper != null && cameraFacing != cameraCaptureWrapper.getCameraFacing()) {
      cameraCaptureWrapper.setCameraFacing(cameraFacing);
      cameraCaptureWrapper.switchCamera();
    }

    try {
      finalLocalMainStream.getVloudStream().preview();
    } catch (IllegalStateException vloudException) {
      vloudException.printStackTrace();
    }

    BRTCAdaptCanvas localCanvas = (BRTCAdaptCanvas) localView;
    finalLocalMainStream.renderCanvas(localCanvas.getCanvas(), new FirstRenderListener(new RenderCallback() {
      @Override
      public void onFrameSize(int width, int height, BRTCAdaptCanvas adpatCanvas) {
        getEventHandler().onFirstVideoFrame(localUserId, finalLocalMainStream.getStreamType().ordinal(), width, height);
      }
    }, localCanvas));
  }

  /**
   * Runs on the main thread because setupCanvas requires it. The stream lookup then runs on the
   * worker, which getStreamInfoByStreamType requires. The canvas is prepared even if the worker
   * handler is already gone.
   */
  private void postRemoteView(final BRTCVideoView canvas, final String userId,
      final int streamType) {
    setupCanvas(canvas, userId, false);
    Handler handler = this.handler;
    if (handler == null) {
      return;
    }
    handler.post(() -> renderRemoteVideo(userId, streamType, canvas));
  }

  /**
   * Same main-to-worker hop as postRemoteView, but it ends in switchRemoteStreamView so the
   * existing subscription is reused.
   */
  private void postSwitchRemoteView(final BRTCVideoView canvas, final String userId,
      final int streamType) {
    setupCanvas(canvas, userId, false);
    Handler handler = this.handler;
    if (handler == null) {
      return;
    }
    handler.post(() -> switchRemoteStreamView(userId, streamType, canvas));
  }

  /**
   * Runs on the worker, posted by setupLocalCanvas after it checked that localStreams existed.
   */
  private void addLocalCanvas(BRTCVideoView canvas) {
    int remainingCanvas = localStreams.getMainBRTCVloudStream().addRenderCanvas(
        ((BRTCAdaptCanvas) canvas).getCanvas()
    );

    LogUtil.i("BRTC-Impl", "After adding local preview canvas, current canvas count: " + remainingCanvas);
  }

  /**
   * The inner canvas is tagged "local_" plus the user id, so local and remote canvases of the same
   * user can be told apart in logs.
   */
  private void setupLocalPreview(final BRTCVideoView canvas, final BRTCVloudStream finalLocalMainStream,
      final boolean frontCamera) {
    setupCanvas(canvas, "local_" + finalLocalMainStream.getUserId(), true);

    Handler handler = this.handler;
    if (handler == null) {
      return;
    }
    handler.post(() -> startLocalPreviewInternal(frontCamera, finalLocalMainStream, canvas));
  }

  private void stopLocalAudioCapture() {
    client.stopLocalAudio();
  }

  /**
   * Applies only to the big local stream and is ignored until prepareLocalStream has created it.
   */
  private void applyAudioCaptureVolume(int volume) {
    if (localStreams != null) {
      VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

      if (vloudStream != null) {
        Logging.report(
            Logging.Severity.LS_INFO,
            "VloudRTC",
            "Set audio capture volume: " + volume
        );

        vloudStream.setRecordVolume(volume);
      }
    }
  }

  /**
   * Looks up with the big type, which getStreamInfoByStreamType resolves to the big stream or else
   * the small one. The mute is ORed with isAudioAllMute.
   */
  private void applyRemoteAudioMute(String userId, boolean isMute) {

    BRTCVloudStream brtcStream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
    if (brtcStream == null) {
      LogUtil.w("BRTC-Impl", "Not found this stream(uid:" + userId + "), cannot mute");
      return;
    }

    muteRemoteAudioStreamInternal(brtcStream, isAudioAllMute || isMute);
  }

  /**
   * The integer volume is passed as a double. Unknown users or streams without a VloudStream are
   * ignored.
   */
  private void setRemoteVolume(String uid, int volume) {

    BRTCVloudStream stream = getStreamInfoByStreamType(uid, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

    if (stream == null) {
      return;
    }

    VloudStream vloudStream = stream.getVloudStream();
    if (vloudStream == null) {
      return;
    }

    try {
      vloudStream.setVolume((double) volume);
    } catch (IllegalStateException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sub streams are unsubscribed outright. In auto receive mode, camera video is muted through a
   * separately posted task, so audio keeps flowing. In manual mode the subscription is dropped
   * only when there is no live audio to keep. Canvases are cleared in every case.
   */
  private void stopRemoteRendering(String uid, int streamType) {
    BRTCVloudStream brtcVloudStream = getStreamInfoByStreamType(uid, BRTCDef.BRTCVideoStreamType.fromInt(streamType));
    if (brtcVloudStream == null) {
      return;
    }
    Logging.report(
        Logging.Severity.LS_INFO,
        "VloudRTC",
        "stopRemoteView, " + uid + ", " + brtcVloudStream.getStreamId() + ", " + streamType +
            ", auto_recv_mode:" + isAutoRecvMode()
    );
    VloudStream vStream = brtcVloudStream.getVloudStream();
    if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub.getValue()) {
      LogUtil.i("BRTC-Impl", "unsubscribe this stream(" + uid + ") since its stream type is sub");
      unsubscribe(brtcVloudStream);
    } else {
      if (isAutoRecvMode()) {
        muteRemoteVideoStream(uid, true);
      } else {
        Logging.report(
            Logging.Severity.LS_INFO,
            "VloudRTC",
            "stopRemoteView(" + uid + "): src.has.a:" + vStream.hasAudio() +
                ", src.a.enable:" + vStream.isAudioEnable() + ", subj.has.a:" + brtcVloudStream.hasAudio() +
                ", subj.a.muted:" + brtcVloudStream.isMutedAudio()
        );
        // For example, a stream that has audio, is not muted and whose source has audio stays
        // subscribed; if any of the three fails, it is unsubscribed.
        if (!brtcVloudStream.hasAudio() || brtcVloudStream.isMutedAudio() || !vStream.hasAudio()) {
          unsubscribe(brtcVloudStream);
        }
      }
    }
    brtcVloudStream.clearAllCanvas();
  }

  /**
   * SEI data rides on the big local stream only and is dropped when that stream does not exist.
   */
  private void sendSeiMessage(byte[] data, int repeatCount) {

    if (localStreams != null) {
      VloudStream stream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

      if (stream != null) {
        stream.sendSEIMsg(data, repeatCount);
      }
    }
  }

  private void doSwitchCamera() {
    if (cameraCaptureWrapper != null) {
      cameraCaptureWrapper.switchCamera();
    }
  }

  /**
   * Converts the device orientation into an encoder rotation, taking into account whether system
   * auto-rotate is on, the display rotation and the camera facing. For example, 90 with
   * auto-rotate on gives 0. 180 with auto-rotate on, front camera and displayRotation 0 gives 270.
   * 180 with auto-rotate off and displayRotation 1 on the back camera gives 270.
   */
  private void checkEncRotation(final BRTCDef.BRTCVideoRotation videoRotation) {
    if (localStreams == null ||
        localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig) == null) {
      return;
    }
    boolean screenRotateOn = Utils.isAutoRotateOn(context);
    int displayRotation = Utils.getDisplayRotation(context);

    int degree = 0;

    switch (videoRotation) {
      case BRTCVideoRotation_0:
        degree = 0;
        break;
      case BRTCVideoRotation_90:
        degree = screenRotateOn ? (0) : (90);
        break;
      case BRTCVideoRotation_180:
        if (screenRotateOn) {
          if (isFrontCamera()) {
            degree = (displayRotation == 0) ? (270) : (90);
          } else {
            degree = (displayRotation == 0) ? (90) : (270);
          }
        } else {
          degree = (displayRotation == 1) ? (isFrontCamera() ? 90 : 270) : (180);
        }
        break;
      case BRTCVideoRotation_270:
        degree = screenRotateOn ? (0) : (270);
        break;
    }

    VloudStream.EncRotationMode mode;

    // Degree values outside 0, 90, 180 and 270 fall back to no rotation.
    switch (degree) {
      case 0:
        mode = VloudStream.EncRotationMode.KVIDEOROTATION_0;
        break;
      case 90:
        mode = VloudStream.EncRotationMode.KVIDEOROTATION_90;
        break;
      case 180:
        mode = VloudStream.EncRotationMode.KVIDEOROTATION_180;
        break;
      case 270:
        mode = VloudStream.EncRotationMode.KVIDEOROTATION_270;
        break;
      default:
        mode = VloudStream.EncRotationMode.KVIDEOROTATION_0;
        break;
    }

    VloudStream localStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
    if (localStream != null) {
      localStream.setVideoEncoderRotation(mode);
    }
  }

  /**
   * Turns one stream report into a local or remote statistics entry. Session-wide fields such as
   * sendBytes, rtt and loss are overwritten by each report rather than summed, so the latest
   * report wins. Per-stream entries are appended and drained by timerStatistics. Reports with no
   * user id or no stream are dropped.
   */
  private void calculateStatistics(StreamStatus streamStatus, VloudStatsReport bundle) {
    if (streamStatus.getStream() == null || bundle == null) {
      return;
    }

    String userId = streamStatus.getUserId();

    if (userId == null || userId.isEmpty()) {
      return;
    }

    boolean isScreenShare = streamStatus.isScreenShare();
    if (streamStatus.isLocal()) {
      BRTCStatistics.BRTCLocalStatistics localStatistics = new BRTCStatistics.BRTCLocalStatistics();
      // Bitrates are zeroed when the medium is disabled at report time, even if the report still
      // carries upload numbers.
      localStatistics.audioBitrate = streamStatus.isAudioEnable() ? (int) bundle.bitrate.audioUpload : 0;
      localStatistics.videoBitrate = streamStatus.isVideoEnable() ? (int) bundle.bitrate.videoUpload : 0;
      localStatistics.audioSampleRate = 48000;
      localStatistics.frameRate = bundle.framerate;
      localStatistics.height = bundle.resolution.height;
      localStatistics.width = bundle.resolution.width;
      BRTCDef.BRTCVideoStreamType streamType =
          isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
      localStatistics.streamType = streamType.getValue();
      synchronized (statisticsLock) {

        statistics.sendBytes = bundle.statsStatistics.getAudioBytesSent() +
            bundle.statsStatistics.getVideoBytesSent();
        // Only the first transport entry's rtt is reported
        if (bundle.transport_new != null) {
          statistics.rtt = (int) bundle.transport_new[0].rtt;
        }

        // Audio and video loss are summed and then truncated; for example 1.5 and 2.7 give 4.
        statistics.upLoss = (int) (bundle.packetLoss.audioUpload + bundle.packetLoss.videoUpload);
        statistics.localArray.add(localStatistics);
      }

      // Only check orientation change when screen capture isn't working
      if (orientationEventListener != null && !screenCapture.isEnabled()) {
        orientationEventListener.checkOrientation();
      }
    } else {


      BRTCStatistics.BRTCRemoteStatistics remoteStatistics = new BRTCStatistics.BRTCRemoteStatistics();
      remoteStatistics.userId = userId;
      remoteStatistics.finalLoss = (int) bundle.packetLoss.total;
      remoteStatistics.audioBitrate = (int) bundle.bitrate.audioDownload;
      remoteStatistics.videoBitrate = (int) bundle.bitrate.videoDownload;
      remoteStatistics.audioSampleRate = 48000;
      remoteStatistics.frameRate = bundle.framerate;
      remoteStatistics.height = bundle.resolution.height;
      remoteStatistics.width = bundle.resolution.width;
      remoteStatistics.jitterBufferDelay = (int) bundle.statsStatistics.getAudioJitterBufferMs();
      BRTCDef.BRTCVideoStreamType streamType =
          isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
      remoteStatistics.streamType = streamType.getValue();

      synchronized (statisticsLock) {
        // Byte counters come from the latest remote report only, so with several remote users the
        // value reflects whichever reported last.
        statistics.receiveBytes = bundle.statsStatistics.getAudioBytesReceived() +
            bundle.statsStatistics.getVideoBytesReceived();
        statistics.downLoss = (int) (bundle.packetLoss.audioDownload + bundle.packetLoss.videoDownload);
        statistics.remoteArray.add(remoteStatistics);
      }
    }
  }

    /**
     * The only way to obtain an instance. Field trials, native logging, the client and the screen
     * capturer are all created by init here, after the constructor has applied extra parameters.
     */
    public static VloudRTC createVloudRTC(BRTCInternalParams params) {
        VloudRTC rtc = new VloudRTC(params);
        rtc.init();
        return rtc;
    }

    /**
     * Every public view entry point calls this first. The later casts to BRTCAdaptCanvas rely on
     * it having returned true.
     */
    private boolean checkVideoViewType(BRTCVideoView view) {
        if (!(view instanceof BRTCAdaptCanvas)) {
            LogUtil.e("BRTC-Impl", "Wrong video view type, use BRTCAdaptCanvas");
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread and does nothing before join. The canvas is added to the main local
     * stream on the worker afterwards.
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
     * Prepares the canvas on the main thread, then attaches it on the worker. Attaching does not
     * subscribe, unlike startRemoteView.
     */
    private void setupRemoteCanvas(BRTCVideoView view, String userId, int streamType) {
        setupCanvas(view, userId, false);
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(() -> addRemoteCanvas(userId, streamType, view));
        }
    }

    /**
     * Attaches an extra canvas to an existing remote stream; an unknown user or type only logs a
     * warning.
     */
    private void addRemoteCanvas(String userId, int streamType, BRTCVideoView view) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.fromInt(streamType));
        if (stream != null) {
            stream.addRenderCanvas(((BRTCAdaptCanvas) view).getCanvas());
        } else {
            LogUtil.w("BRTC-Impl", "Not found BRTCVloudStream for the user (" + userId + ", " + streamType + "), cannot add new BRTCAdpatCanvas");
        }
    }

    /**
     * A null stream from the lookup is passed on, and switchStreamIndex logs and ignores it.
     */
    private void switchRemoteStreamIndex(String userId, int streamType) {
        switchStreamIndex(getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.fromInt(streamType)), streamType);
    }

    /**
     * Rotation and render mode use the big-type lookup, so they reach the big stream or, if the
     * user has none, the small one.
     */
    private void setRemoteRenderRotation(String userId, int rotation) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }
        stream.setRenderRotation(rotation);
    }

    private void setRemoteRenderModeInternal(String userId, BRTCDef.BRTCVideoFillMode fillMode) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        if (stream == null) {
            return;
        }
        stream.setRenderMode(fillMode);
    }

    /**
     * Enable maps to a horizontal mirror and every other value to no mirror. Sub streams can be
     * targeted through streamType.
     */
    private void setRemoteMirrorMode(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirrorType) {
        BRTCVloudStream stream = getStreamInfoByStreamType(userId, streamType);
        if (stream == null) {
            return;
        }
        stream.setMirrorMode(mirrorType == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable ?
                        InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL : InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE,
                false);
    }

    /**
     * Never returns null, so callers may invoke listener methods without checks; the placeholder
     * is built anew on each call.
     */
    private BRTCListener getEventHandler() {
        return eventHandler == null ? new NullBRTCListener() : eventHandler;
    }

    /**
     * Sub returns the sub stream. Any other type returns the big stream if one exists, otherwise
     * the small one. For example, a user with only a small stream asked for Big gets the small
     * stream. The null check is needed because ConcurrentHashMap.get throws NullPointerException
     * on a null key.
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
     * Empties every wrapper before dropping the map, so streams held by a wrapper are also
     * released from it.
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

    /**
     * Runs inline when already on the worker thread, otherwise posts. This lets onRoomJoined call
     * it from a native callback thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initStatisticsReporter() {
        if (Thread.currentThread() == handlerThread) {
            initStatisticsReporterInternal();
        } else {
            if (handler != null) {
                handler.post(this::initStatisticsReporterInternal);
            }
        }
    }

    /**
     * Tears down any previous statistics thread first, since onRoomJoined fires again after a
     * rejoin. The first tick runs immediately on the calling thread, and later ticks run on the
     * new statistics thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initStatisticsReporterInternal() {
        unInitStatisticsReporter();
        statisticsThread = new HandlerThread("VloudStatisticsThread");
        statisticsThread.start();
        statisticsHandler = new Handler(statisticsThread.getLooper());

        timerStatistics();
    }

    /**
     * The capture object and its handler thread are created once, while the handler is re-attached
     * to screenCapture on every call.
     */
    private void initScreenCapturer() {
        if (screenCapture == null) {
            screenCapture = new BRTCScreenCapture(context);
            screenShareThread = new HandlerThread("screen_setup_thread", 5);
            screenShareThread.start();
            screenShareHandler = new Handler(screenShareThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Screen projection granted: create and publish the screen stream
                        case BRTCScreenCapture.MSG_SCREEN_INIT_PROJECTION: {
                            LogUtil.i("ccc", "MSG_SCREEN_INIT_PROJECTION");
                            if (localStreams != null) {
                                // A sub entry whose stream id is the literal text "null" is
                                // treated as absent, so a fresh "screen-" id is registered and its
                                // video unmuted. createConfig later drops audio for ids containing
                                // "screen".
                                if (localStreams.getSubBRTCVloudStream().getStreamId().equals("null")) {
                                    String streamId = "screen-" + UUID.randomUUID().toString();
                                    localStreams.addStream(streamId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                    localStreams.getSubBRTCVloudStream().setMutedVideo(false);
                                }
                                // The projection must be built before prepareLocalStream, because
                                // that method picks screenCapturerAndroid as the capturer for the
                                // sub type and fails when it is null.
                                screenCapturerAndroid = screenCapture.initProjection(msg.arg1, msg.arg2, (Intent) msg.obj);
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
                        case BRTCScreenCapture.MSG_SCREEN_SETUP:
                            screenCapture.doScreenSetup();
                            break;
                        // Stop the screen capture and release the screen stream
                        case BRTCScreenCapture.MSG_SCREEN_STOP:
                            // The stop callback reaches the listener only when a sub VloudStream
                            // actually existed. The capturer reference is cleared either way.
                            if (localStreams != null) {
                                VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                if (vloudStream != null) {
                                    vloudStream.stopReportStatus();
                                    releaseLocalStream(true, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
                                    if (eventHandler != null) {
                                        eventHandler.onScreenCaptureStoped(0);
                                    }
                                }
                            }
                            screenCapturerAndroid = null;
                            break;
                        // Screen projection rejected
                        case BRTCScreenCapture.MSG_SCREEN_REJECT: {
                            screenCapture.rejectProjection();
                            break;
                        }
                    }
                }
            };
        }
        screenCapture.setHandler(screenShareHandler);
    }

    /**
     * Order matters here. The log and audio sinks and the global field trials, codec and adapter
     * settings are set before initGlobals and create, so the native client is built with them.
     * reportInterval is scaled by 1000 before being passed, so 2 becomes 2000. The app-state
     * listener is keyed by VloudRTC.class, and releaseAllResources removes it with the same key.
     */
    private void init() {
        orientationEventListener = new DisplayOrientationDetector(context);
        orientationEventListener.setListener(this::updateEncRotation);
        cameraCaptureWrapper = new CameraCaptureWrapper(context);
        cameraCaptureWrapper.setCameraDeviceListener(cameraDeviceEventListener);
        VloudClient.addFieldTrails(TRIAL_CONFIG_VIDEO_FLEXFEC);
        VloudClient.addFieldTrails(TRIAL_CONFIG_VIDEO_FLEXFEC_ADVERTISED);
        VloudClient.addFieldTrails(TRIAL_CONFIG_SEND_NACKDELAY);
        VloudClient.setOpusEncodeRedundancy(10);
        VloudClient.setVideoAdapter(VloudClient.VideoLowQualityType.BALANCED);
        initNativeLogSink();
        initAudioEventSink();
        VloudClient.initGlobals(context);
        client = VloudClient.create(proxyInfoReqUri, clientObserver);
        client.AddDevice(new VloudDevice(context, "2.0.14"));
        client.statisticsStatus(true, reportInterval * 1000, 1);
        remoteUsers.clear();
        initScreenCapturer();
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

    /**
     * Registers global audio-device callbacks. Only an AudioRecord init failure and a microphone
     * conflict reach the listener as errors; the other failures and state changes are only logged.
     */
    private void initAudioEventSink() {
        VloudClient.setRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String s) {
                Logging.report(Logging.Severity.LS_ERROR, "BRTC-AudioEvent", "AudioRecord init error: " + s);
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

    /**
     * Runs only from init, so enableNativeLog must already be true from the constructor's extra
     * parameters. Setting it later through setExtraParameters installs no sink.
     */
    private void initNativeLogSink() {
        if (!enableNativeLog) {
            return;
        }
        VloudClient.setLoggable(new Loggable() {
            @Override
            public void onLogMessage(String msg, Logging.Severity logLevel, String tag) {
                // Stats-upload messages are diverted before level filtering and then stop here, so
                // they never appear under the native tag.
                if (printStatsReport && logLevel == Logging.Severity.LS_VERBOSE && tag.startsWith("vld_client") && msg.contains("UploadReportStats")) {
                    Log.v("BRTC-stats", '[' + tag + ']' + msg);
                    return;
                }
                // Messages pass the configured level first, then any tag starting with a
                // blacklisted prefix is dropped. For example, a "turn_port" tag is discarded even
                // at error level. Registration uses LS_VERBOSE so that all filtering happens here.
                if (LogConverter.compareLogLevel(nativeLogLevel, logLevel)) {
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

    /**
     * Builds the native stream description from the current audio settings, one or two video
     * layers and permissions. A streamId containing "screen" publishes no audio. With a null
     * audioConfig, processing flags default to on, except the AEC dump and AGC2, which default to
     * off. The AEC3 flags are also forced on whenever DA-AEC is on.
     */
    private VloudStreamConfig createConfig(String streamId, BRTCSendAudioConfig audioConfig, BRTCSendVideoConfig videoConfig, BRTCSendVideoConfig screenVideoConfig, BRTCDef.BRTCVideoStreamType streamType, boolean audioEnable, boolean videoEnable) {
        VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.create();
        builder.setStreamId(streamId);
        boolean isScreenCapture = streamId.contains("screen");
        builder.setSubjectHasAudio(!isScreenCapture && hasAudioPurview());
        builder.setSubjectHasVideo(hasVideoPurview());
        builder.setSubjectAudioEnable(audioEnable);
        builder.setSubjectVideoEnable(videoEnable);
        // Only streams built after setNetworkQosParam pick up a new preference, since this value
        // is read when the config is built.
        builder.setVloudDegradationPreference(brtcVideoQosPreference == BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear
                ? VloudStreamConfig.VloudDegradationPreference.MAINTAIN_RESOLUTION
                : VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE);
        Map<String, Boolean> configKV = new HashMap<>();
        Map<String, Integer> configKVInitValue = new HashMap<>();
        configKV.put("highpass_filter", audioConfig == null || audioConfig.enableHighpassFilter);
        configKV.put("noise_suppression", audioConfig == null || audioConfig.enableNs);
        configKV.put("echo_cancellation", audioConfig == null || audioConfig.enableAec);
        configKV.put("auto_gain_control", audioConfig == null || audioConfig.enableAgc);
        configKV.put("delay_agnostic_aec", audioConfig == null || audioConfig.enableDaAec);
        configKV.put("aec_dump_file_enable", audioConfig != null && audioConfig.enableAecDumpFile);

        configKV.put("auto_gain_control2", audioConfig != null && audioConfig.enableAgc2);
        configKV.put("aec3_use_external_delay_estimator", audioConfig == null || audioConfig.enableAEC3ExternalDelayEstimator || audioConfig.enableDaAec);
        configKV.put("aec3_use_the_ability", audioConfig == null || audioConfig.enableAec3 || audioConfig.enableDaAec);

        configKVInitValue.put("auto_gain_control2_db", audioConfig != null ? audioConfig.valueAgc2GainDb : 0);
        builder.setVideoStreamType(streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub
                ? VloudStreamConfig.VideoStreamType.SCREEN : VloudStreamConfig.VideoStreamType.CAMERA);
        builder.setAudioProcessConfig(configKV);
        builder.setAudioProcessValueConfig(configKVInitValue);
        builder.setAudioNack(true)
                .setAudioProcessing(true);
        // With no audio config, the defaults are OPUS with an audio bandwidth value of 32.
        if (audioConfig == null) {
            builder.setAudioCodec(BRTCSendAudioConfig.AudioCodec.OPUS.name())
                    .setAudioBandWidth(32);
        } else {
            builder.setAudioBandWidth(audioConfig.bitrate).setAudioCodec(audioConfig.codec.name());
        }
        // With no video config, the defaults are H264 at 15 fps with a single 640x360 layer at
        // bitrate value 400.
        if (videoConfig == null) {
            builder.setVideoCodec(BRTCSendVideoConfig.VideoCodec.H264.name())
                    .setFps(BRTCSendVideoConfig.FRAME_RATE.FRAME_RATE_FPS_15.getValue())
                    .addVideoInfo(640, 360, 400);
        } else {
            BRTCSendVideoConfig.BRTCVideoResolution resolution = videoConfig.resolution;
            builder.addVideoInfo(resolution.width, resolution.height, videoConfig.bitrate);
            builder.setVideoCodec(videoConfig.codec.name()).setFps(videoConfig.frameRate);
        }
        // Adds a second video layer. switchStreamIndex refuses layer switches on configs whose
        // video stream count is 1 or less, so remote viewers can only pick a small layer when this
        // was supplied.
        if (screenVideoConfig != null) {
            BRTCSendVideoConfig.BRTCVideoResolution resolution = screenVideoConfig.resolution;
            builder.addVideoInfo(resolution.width, resolution.height, screenVideoConfig.bitrate);
        }
        return builder.getConfig();
    }

	/**
	 * Full teardown run on the worker from destroy. Remote streams are unsubscribed and disposed,
	 * local streams and the camera are disposed, the app-state listener and screen thread are
	 * removed, and the native globals are released last, after every object that uses them.
	 */
	private void releaseAllResources() {
		if (remoteUsers != null) {
			for (Map.Entry<String, BRTCVloudStreamWrapper> stringBRTCStreamWrapperEntry : remoteUsers.entrySet()) {
				BRTCVloudStreamWrapper brtcStreamWrapper = stringBRTCStreamWrapperEntry.getValue();
				if (brtcStreamWrapper == null) {
					continue;
				}
				for (BRTCVloudStream brtcStream : brtcStreamWrapper.getAllStreams()) {
					if (brtcStream == null) {
						continue;
					}
					unsubscribe(brtcStream);
					VloudStream vloudStream = brtcStream.getVloudStream();
					if (vloudStream != null) {
						vloudStream.dispose();
					}
				}
				brtcStreamWrapper.removeAll();
			}
			remoteUsers.clear();
		}

		if (localStreams != null) {
			localStreams.dispose();
		}
		this.localStreams = null;
		enableAudioVolume = false;

		if (cameraCaptureWrapper != null) {
			cameraCaptureWrapper.dispose();
			cameraCaptureWrapper = null;
		}

		clearRemoteUserMap();

		Utils.getActivityLifecycle().removeOnAppStatusChangedListener(VloudRTC.class);
		unInitScreenCapturer();
		VloudClient.uninitGlobals();
	}

	/**
	 * The mode is remembered only when a main stream exists; togglePublishStream re-applies the
	 * remembered mode on each publish.
	 */
	private void applyEncoderMirror(boolean mirror) {
		if (localStreams != null) {
			VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
			if (vloudStream != null) {
				VloudStream.EncMirrorMode mode = VloudStream.EncMirrorMode.NO_MIRROR;
				if (mirror) {
					mode = VloudStream.EncMirrorMode.HORIZON_MIRROR;
				}
				vloudStream.setVideoEncoderMirror(mode);
				videoEncodeMirrorMode = mode;
			}
		}
	}

	/**
	 * Statistics stop first, inline or posted depending on the thread, and the floating window is
	 * hidden at once. The actual teardown is posted to the worker. Native callbacks such as
	 * onRoomClosed and onEvicted also route through here with their own reason.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void leaveRoom(final BRTCDef.BRTC_EXIT_ROOM_REASON reason) {
		LogUtil.i(TAG, "leaveRoom, reason:" + reason);
		Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "leave room: " + reason);
		unInitStatisticsReporter();
		if (screenCapture != null) {
			screenCapture.hideFloatingWindow();
		}

		if (handler == null) {
			return;
		}
		handler.post(() -> leaveRoomInternal());
	}

	/**
	 * Reads the main stream's capture volume, else the sub stream's, else 0. An
	 * IllegalStateException from the native side also yields 0. It runs on the worker through
	 * invokeAtFrontUninterruptibly.
	 */
	private Integer getLocalRecordVolume() throws Exception {
		if (localStreams != null) {
			VloudStream stream = localStreams.getMainBRTCVloudStream().getVloudStream();
			try {
				if (stream != null) {
					return stream.getRecordVolume();
				} else {
					stream = localStreams.getSubBRTCVloudStream().getVloudStream();
					if (stream != null) {
						return stream.getRecordVolume();
					} else {
						return 0;
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * In auto receive mode only the track is toggled, while manual mode toggles the stream's
	 * audio. Unmuting a stream whose subscribe was never sent subscribes it, which is how manual
	 * receive mode starts pulling a user's audio.
	 */
	private void muteRemoteAudioStreamInternal(BRTCVloudStream vloudStream, boolean mute) {
		checkIsOnJavaWorkThread();
		if (vloudStream == null) {
			LogUtil.w(TAG, "Try to mute remote stream audio but stream object is null");
			return;
		}

		vloudStream.setMutedAudio(mute);
		VloudStream stream = vloudStream.getVloudStream();
		if (stream != null) {
			try {
				LogUtil.i(TAG, stream.getUserId() + " " + "enableAudio:" + (!mute));
				if (isAutoRecvMode()) {
					stream.enableAudioTrack(!mute);
				} else {
					stream.enableAudio(!mute);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		// 从主房间订阅的流，需要确认是否发送过 subscribe 通知
		if (!mute && !vloudStream.isSendSubscribe()) {
			LogUtil.i(TAG, "Subscribe stream(" + vloudStream.getStreamId() + ") because unmute audio");
			subscribe(vloudStream);
		}
	}

	/**
	 * Posted so that the lookup and the mute run on the worker in call order with other remote
	 * operations.
	 */
	private void muteRemoteVideoStreamByType(int streamType, String uid, boolean mute) {
		LogUtil.i(TAG, "muteRemoteVideoStreamByType(" + streamType + "), uid:" + uid + ", mute:" + mute);
		if (handler == null) {
			return;
		}
		handler.post(() -> setRemoteVideoMuteState(uid, streamType, mute));
	}

	/**
	 * Same contract as the audio variant: the flag is stored first, the track or stream video is
	 * toggled by receive mode, and unmuting an unsubscribed stream subscribes it.
	 */
	private void muteRemoteVideoStreamInternal(BRTCVloudStream vloudStream, boolean mute) {
		checkIsOnJavaWorkThread();
		if (vloudStream == null) {
			LogUtil.w(TAG, "Try to mute remote stream audio but stream object is null");
			return;
		}

		Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote video(" + vloudStream.getUserId() + ", " + vloudStream.getStreamId() + "): " + mute + ", " + isVideoAllMute);
		vloudStream.setMutedVideo(mute);
		VloudStream stream = vloudStream.getVloudStream();
		if (stream != null) {
			try {
				if (isAutoRecvMode()) {
					stream.enableVideoTrack(!mute);
				} else {
					stream.enableVideo(!mute);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		// 从主房间订阅的流，需要确认是否发送过 subscribe 通知
		if (!mute && !vloudStream.isSendSubscribe()) {
			LogUtil.i(TAG, "Subscribe stream(" + vloudStream.getStreamId() + ") since unmute video");
			subscribe(vloudStream);
		}
	}

	/**
	 * With a live main stream, the new settings take effect by releasing it (unpublishing) and
	 * building and republishing a fresh one. Without one, the config is only stored for the next
	 * prepareLocalStream.
	 */
	private void updateVideoConfig(BRTCSendVideoConfig config) {
		videoConfig = config;
		if (localStreams != null && localStreams.isMainStreamExist()) {
			releaseLocalStream(true, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
			try {
				if (prepareLocalStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig)) {
					VloudStream mainStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
					client.addStream(mainStream);
					mainStream.publish();
				} else {
					LogUtil.e(TAG, "Failed to create local video stream");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Callback from the orientation detector. Rotation follows the device only when the gravity
	 * sensor mode is not DISABLE.
	 */
	private void updateEncRotation(BRTCDef.BRTCVideoRotation videoRotation) {
		if (gravitySensorMode != BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
			checkEncRotation(videoRotation);
		}
	}

	/**
	 * Direct mapping from the requested rotation to the encoder mode, with no auto-rotate or
	 * facing adjustment; anything other than 90, 180 or 270 means 0.
	 */
	private void applyEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
		if (localStreams != null) {
			VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
			if (vloudStream != null) {
				VloudStream.EncRotationMode vloudRotation = VloudStream.EncRotationMode.KVIDEOROTATION_0;
				if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90) {
					vloudRotation = VloudStream.EncRotationMode.KVIDEOROTATION_90;
				} else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180) {
					vloudRotation = VloudStream.EncRotationMode.KVIDEOROTATION_180;
				} else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270) {
					vloudRotation = VloudStream.EncRotationMode.KVIDEOROTATION_270;
				}
				vloudStream.setVideoEncoderRotation(vloudRotation);
			}
		}
	}

	/**
	 * Creates, or reuses, the native stream for the big (camera) or sub (screen) slot of
	 * localStreams. An existing stream is reused after re-registering the observer. A new one
	 * requires camera permission, a capturer, and for the camera slot microphone permission too;
	 * that permission failure releases the half-built stream. The initial enable flags follow the
	 * slot's mute state, defaulting to video on and audio off when the slot object is absent.
	 */
	private boolean prepareLocalStream(BRTCDef.BRTCVideoStreamType streamType) {
		boolean ready = false;

		if (localStreams == null) {
			Log.e(TAG, "Failed to create local stream because base stream object is null.");
			return false;
		}

		if (localStreams.getVloudStream(streamType) != null) {
			localStreams.getVloudStream(streamType).registerObserver(streamObserver);
			return true;
		}

		// The camera permission check applies to the sub (screen) slot as well, so screen sharing
		// fails with the same error when camera permission is missing.
		if (!CameraCaptureWrapper.hasCameraPermission(context)) {
			reportError(-1314);
			return false;
		}

		if (cameraEnumType != null && !cameraEnumType.equals("")) {
			cameraCaptureWrapper.setCameraEnumerator(cameraEnumType, cameraToTexture);
		}

		VideoCapturer capturer;
		if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
			capturer = screenCapturerAndroid;
		} else {
			capturer = cameraCaptureWrapper.getCameraCapture();
		}

		if (capturer == null) {
			LogUtil.e(TAG, "Failed to create local stream because video capture is null.");
			return false;
		}

		String streamId = localStreams.getBRTCVloudStreamByStreamType(streamType).getStreamId();
		BRTCSendVideoConfig vconfig;
		// 屏幕分享
		if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
			vconfig = screenConfig;
		} else {
			// Rewrites videoConfig.resolution to the closest size the camera supports before it is
			// baked into the stream config.
			updateClosestSupportedCameraCaptureResolution();

			vconfig = videoConfig;
		}
		LogUtil.i(TAG, "Create local stream with stream id " + streamId);
		if (smallVideoConfig != null) {
			smallVideoConfig.codec = chooseCodec;
		}
		BRTCVloudStream brtcVloudStream = localStreams.getBRTCVloudStreamByStreamType(streamType);
		boolean hasVideo = true;
		boolean hasAudio = false;
		if (brtcVloudStream != null) {
			hasVideo = !brtcVloudStream.isMutedVideo();
			hasAudio = !brtcVloudStream.isMutedAudio();
			brtcVloudStream.setHasAudio(hasAudioPurview());
			brtcVloudStream.setHasVideo(hasVideoPurview());
		}
		VloudStream vloudStream = VloudStream.create(createConfig(streamId, audioConfig, vconfig, smallVideoConfig, streamType, hasAudio, hasVideo), localUserId, roomId);
		vloudStream.registerObserver(streamObserver);
		vloudStream.setVideoCapture(capturer, vconfig.orientationMode.ordinal());
		vloudStream.setLocalVideoFrameListener(videoFrameListener);
		vloudStream.setVideoMuteImage(mVideoBitmap, mVideoBitmapFps);
		if (streamType != BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
			if (!CameraCaptureWrapper.hasMicPhonePermission(context)) {
				reportError(-1317);
				vloudStream.release();
				return false;
			}
			if (audioQuality == BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic) {
				audioConfig.enableNs = false;
				audioConfig.enableHighpassFilter = false;
			}

			vloudStream.startLocalAudio(audioQuality.getValue());
			vloudStream.startGetAudioLevel(AUDIO_LEVEL_INTERVAL_MS);
		}

		brtcVloudStream.setVloudStream(vloudStream);
		// Re-applies the stored rotation through the public setter, which posts again and is
		// skipped while the gravity sensor mode is active.
		setVideoEncoderRotation(videoEncoderRotation);
		ready = true;

		// Succeeds only if the wrapper now reports a stream for the slot, which setVloudStream
		// just provided.
		return localStreams.getVloudStream(streamType) != null ? ready : false;
	}

	/**
	 * Handles debug commands before normal JSON parsing and returns true to stop further parsing.
	 * Local audio dump commands run only while the big local stream has audio enabled. Any text
	 * containing startDumpRemoteUserVideoData is parsed as a JSON list of user ids whose big
	 * streams dump frames.
	 */
	private boolean processDebugParams(String script) {
		if (script.equalsIgnoreCase("startDumpLocalAudioData") || script.equalsIgnoreCase("stopDumpLocalAudioData")) {
			if (localStreams != null) {
				VloudStream vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
				if (vloudStream != null && vloudStream.isAudioEnable()) {
					VloudClient.processLocalAudioDataDump(script);
				}
			}
			return true;
		} else if (script.contains("startDumpRemoteUserVideoData")) {
			try {
				JSONObject obj = new JSONObject(script);
				JSONArray jsonArray = obj.getJSONArray("startDumpRemoteUserVideoData");
				for (int i = 0; i < jsonArray.length(); i++) {
					String remoteUserId = jsonArray.getString(i);
					BRTCVloudStreamWrapper streamWrapper = remoteUsers.get(remoteUserId);
					if (streamWrapper != null) {
						BRTCVloudStream bigStream = streamWrapper.getStreamByType(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
						if (bigStream != null) {
							bigStream.dumpVideoFrame();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs on the worker. A null user id or token is reported and aborts the join. On success it
	 * builds the local stream wrapper, empties the remote map, fills JoinConfig, joins, and only
	 * then registers a main local slot with a random id. Preview and publish therefore need the
	 * join to have run first.
	 */
	private void joinRoomWithParams(BRTCDef.BRTCParams param) {
		BRTCInternalParams params = (BRTCInternalParams) param;
		if (params.userId == null) {
			reportError(-3319);
			return;
		}

		if (params.token == null) {
			reportError(-2001);
			return;
		}

		localUserId = params.userId;
		roomId = params.roomId;

		roleType = param.role;

		// 初始化 localStream
		localStreams = new LocalStreamWrapper(localUserId, client);

		clearRemoteUserMap();
		config = new JoinConfig();
		config.roomId = params.roomId;
		config.userId = params.userId;
		config.platform = "Android";
		config.version = "2.0.14";
		config.customInfo = getJoinCustomConfig(comments);
		config.videoLoss = params.videoLoss;
		config.audioLoss = params.audioLoss;
		config.downVideoLoss = params.downVideoLoss;
		config.downAudioLoss = params.downAudioLoss;
		config.videoFrameRate = params.videoFrameRate;
		config.videoInterval = params.videoInterval;
		config.audioInterval = params.audioInterval;
		config.retryInterval = params.retryInterval;
		config.retryTimes = params.retryTimes;
		config.proxiesInfo = params.services;
		config.timestampDiff = params.timestampDiff;
		config.isSpeedConnect = params.isSpeedConnect;
		config.enableLogReport = params.enableLogReport;
		// A redundancy of 0 keeps the value set in init instead of overriding it.
		if (params.audioRedundancy != 0) {
			VloudClient.setOpusEncodeRedundancy(params.audioRedundancy);
		}
		// 链接房间
		client.joinRoom(config, params.token);
		roomEnterTime = System.currentTimeMillis();
		inRoom = true;
		localStreams.addStream(UUID.randomUUID().toString(), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
	}

	/**
	 * The image and rate are remembered only if a main stream exists to receive them, so calls
	 * made before the stream is created are lost.
	 */
	private void applyVideoMuteImage(Bitmap videoBitmap, int videoBitmapFps) {
		if (localStreams != null) {
			VloudStream mainStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
			if (mainStream != null) {
				mainStream.setVideoMuteImage(videoBitmap, videoBitmapFps);
				mVideoBitmap = videoBitmap;
				mVideoBitmapFps = videoBitmapFps;
			}
		}
	}

	/**
	 * With unpublish set, tracks and the observer are turned off before unPublish, so no callbacks
	 * arrive for a stream being torn down. The stream is always removed from the client and
	 * released, and the slot keeps no VloudStream. Only the sub slot is removed entirely; the main
	 * slot keeps its id for re-creation. Returns false when there was nothing to release.
	 */
	private boolean releaseLocalStream(boolean unpublish, BRTCDef.BRTCVideoStreamType type) {
		LogUtil.i(TAG, "Release local stream, unpublish(" + unpublish + ")");
		if (localStreams == null || localStreams.getVloudStream(type) == null) {
			Log.w(TAG, "Failed to release local stream because base stream object is null.");
			return false;
		}
		VloudStream mainStream = localStreams.getVloudStream(type);
		if (unpublish) {
			mainStream.enableAudioTrack(false);
			mainStream.enableVideoTrack(false);
			mainStream.unregisterObserver();
			mainStream.unPublish();
		}
		if (client != null) {
			client.removeStream(mainStream);
		}

		mainStream.release();

		BRTCVloudStream brtcVloudStreamByStreamType = localStreams.getBRTCVloudStreamByStreamType(type);
		if (brtcVloudStreamByStreamType != null) {
			brtcVloudStreamByStreamType.setVloudStream(null);
		}

		if (type == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
			localStreams.removeStream(type);
		}
		LogUtil.i(TAG, "Local stream release finished");
		return true;
	}

	private void reportError(int code) {
		reportError(code, "");
	}

	/**
	 * Restarts preview by stopping and starting it on the existing main stream. It is used by both
	 * camera retry paths and does nothing without a main VloudStream.
	 */
	private void resetPreview() {
		if (localStreams == null) {
			return;
		}
		BRTCVloudStream brtcVloudStream = localStreams.getMainBRTCVloudStream();
		if (brtcVloudStream == null) {
			return;
		}
		VloudStream vloudStream = brtcVloudStream.getVloudStream();
		if (vloudStream == null) {
			return;
		}
		LogUtil.w(TAG, "Reset camera preview since camera occur error or freezed");
		vloudStream.unPreview();
		vloudStream.preview();
	}

    /**
     * Halves the bitmap and then turns it 90 degrees. For example, a 200x100 image becomes 100x50
     * and then 50 wide by 100 high.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Must run on the main thread. Each call builds a brand-new inner canvas and replaces any
     * previous one on the application view, so calling it twice for the same view discards the
     * first inner canvas. Always returns true.
     */
    private boolean setupCanvas(BRTCVideoView view, String uid, boolean isPreview) {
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
        canvasInside.setViewContainer(canvas.getView());
        canvas.setCanvas(canvasInside);
        return true;
    }

    /**
     * Stops preview and camera capture and clears the main stream's canvases, but keeps the local
     * stream and its publication.
     */
    private void stopLocalPreviewInternal() {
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

    /**
     * The sent flag is set before subscribing so mute paths do not subscribe twice. Without a
     * VloudStream, nothing happens and the flag stays as it was.
     */
    private void subscribe(BRTCVloudStream brtcStream) {
        checkIsOnJavaWorkThread();
        VloudStream vloudStream = brtcStream.getVloudStream();
        if (vloudStream != null) {
            LogUtil.i("BRTC-Impl", "subscribe " + vloudStream.getUserId() + ", " + vloudStream.getStreamId());
            brtcStream.setSendSubscribe(true);

            vloudStream.registerObserver(streamObserver);
            vloudStream.subscribe();
            vloudStream.startReportStatus();
        }
    }

    /**
     * Switches a remote stream between its two published layers. Small selects layer 0 with the
     * SUB profile, and any other type selects layer 1 with BIG. It skips when the type is
     * unchanged, the stream or config is missing, or only one layer exists.
     */
    private void switchStreamIndex(BRTCVloudStream brtcStream, int streamIndex) {
        checkIsOnJavaWorkThread();

        if (brtcStream == null) {
            LogUtil.w("BRTC-Impl", "Not found BRTCVloudStream by type(" + streamIndex + ")");
            return;
        }

        int oldStreamIndex = brtcStream.getStreamType().getValue();
        // The stored type is compared through getValue while the small test below uses ordinal, so
        // both must agree for the requested index.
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

            brtcStream.setStreamType(BRTCDef.BRTCVideoStreamType.fromInt(streamIndex));
            int layerIndex = 1;
            if (streamIndex == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall.ordinal()) {
                layerIndex = 0;
            }

            LogUtil.i("BRTC-Impl", "Switch stream index to " + layerIndex);
            cfg.setVideoProfile(layerIndex == 0 ? VloudStreamConfig.VideoProfile.SUB : VloudStreamConfig.VideoProfile.BIG);
            vloudStream.toggleVideoStream(layerIndex);
        } catch (IllegalStateException e) {
            LogUtil.e("BRTC-Impl", "Failed to switch stream index for stream id: " + vloudStream.getStreamId());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker. Every remote stream is unsubscribed and disposed, the local wrapper is
     * disposed and nulled even if disposal throws, and inRoom is cleared before the client leaves
     * so late reports are ignored.
     */
    private void leaveRoomInternal() {
        for (Map.Entry<String, BRTCVloudStreamWrapper> entry : remoteUsers.entrySet()) {
            BRTCVloudStreamWrapper userStream = entry.getValue();
            if (userStream != null) {
                for (BRTCVloudStream stream : userStream.getAllStreams()) {
                    if (stream != null) {
                        unsubscribe(stream);
                        VloudStream vloudStream = stream.getVloudStream();
                        if (null != vloudStream){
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
            localStreams = null;
        }

        inRoom = false;
        client.leaveRoom();

        LogUtil.i("BRTC-Impl", "Native leave room finished");
    }

    /**
     * Copies the session fields and moves the per-stream entries out under the lock, then calls
     * the listener outside it. The session fields persist between ticks, so rtt and loss repeat
     * until a new report overwrites them. Example: a first tick at 1000 anchors at 1000 and
     * schedules 3000. If the second tick runs late at 3500, the next delay is 5000 - 3500 = 1500,
     * so the schedule does not drift.
     */
    private void timerStatistics() {
        if (statisticsHandler == null) return;
        statisticsHandler.removeCallbacks(statisticsProcess);

        BRTCStatistics stats = new BRTCStatistics();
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
        getEventHandler().onStatistics(stats);   // 在内部调用客户 callback

        if (0 == statisticsProcessTimestamp) {
            statisticsProcessTimestamp = System.currentTimeMillis();
        }

        // Schedule at a fixed 2s rate relative to the first run
        long delayTime = statisticsProcessTimestamp + STATISTICS_DELAY - System.currentTimeMillis();
        statisticsHandler.postDelayed(statisticsProcess, delayTime > 0 ? delayTime : 0);
        statisticsProcessTimestamp += STATISTICS_DELAY;
    }

    /**
     * Publishing creates the big stream if needed, adds and publishes it, re-applies the encoder
     * mirror and starts reports. Unpublishing as anchor stops reporting and unpublishes but keeps
     * the stream for preview. Any other role releases it completely.
     */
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
                client.addStream(publishVloudStream);
                publishVloudStream.publish();
                publishVloudStream.setVideoEncoderMirror(videoEncodeMirrorMode);
                publishVloudStream.startReportStatus();
            } else {
                LogUtil.i("BRTC-Impl", "Unpublish stream");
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


    /**
     * The local id reads from localStreams by type. Any other id reads the remote wrapper's exact
     * type, with no big-to-small fallback. The listener is called with the bitmap when the native
     * snapshot completes.
     */
    private void takeSnapshotOfUser(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCListener.BRTCSnapShotListener listener) {
        VloudStream vloudStream = null;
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
            vloudStream.takeSnapshot(bitmap -> listener.onSnapShotVideo(userId, bitmap));
        } else {
            LogUtil.e("BRTC-Impl", "Not found this user: " + userId + ", cannot make a snapshot");
        }
    }

    /**
     * Waits up to 2000 ms for queued screen messages to finish. screenCapture and its handler
     * remain referenced.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unInitScreenCapturer() {
        if (screenShareThread != null) {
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


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unInitStatisticsReporter() {
        // Mirrors initStatisticsReporter: inline on the worker, posted otherwise.
        if (Thread.currentThread() == handlerThread) {
            unInitStatisticsReporterInternal();
        } else if (handler != null) {
            handler.post(() -> unInitStatisticsReporterInternal());
        }
    }

    /**
     * Waits up to 4000 ms for the statistics thread to finish its current tick before dropping the
     * references.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void unInitStatisticsReporterInternal() {
        if (statisticsThread != null) {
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

    /**
     * The sent flag is cleared even when there is no VloudStream, so a later unmute will subscribe
     * again.
     */
    private void unsubscribe(BRTCVloudStream brtcStream) {
        checkIsOnJavaWorkThread();

        brtcStream.setSendSubscribe(false);
        VloudStream vloudStream = brtcStream.getVloudStream();
        if (vloudStream != null) {
            LogUtil.i("BRTC-Impl", "unsubscribe " + vloudStream.getUserId() + ", " + vloudStream.getStreamId());
            vloudStream.stopReportStatus();
            vloudStream.stopGetAudioLevel();
            vloudStream.unSubscribe();
        }
    }

    /**
     * Writes the closest supported size back into videoConfig.resolution, so later reads such as
     * setWatermark and enableEncSmallVideoStream see the adjusted size, not the requested one.
     */
    private void updateClosestSupportedCameraCaptureResolution() {
        if (cameraCaptureWrapper != null && videoConfig != null && videoConfig.resolution != null) {
            Size closestSize = cameraCaptureWrapper.getClosestSizeByResolution(videoConfig.resolution.width, videoConfig.resolution.height);
            LogUtil.i("BRTC-Impl", "Update closest camera capture resolution, request(" + videoConfig.resolution.width + "x" + videoConfig.resolution.height + "), closest(" + closestSize.width + "x" + closestSize.height + ")");
            videoConfig.resolution.width = closestSize.width;
            videoConfig.resolution.height = closestSize.height;
        }
    }

    /**
     * The flag is stored first so streams published later inherit it, then it is applied to every
     * current stream of every user.
     */
    private void muteAllRemoteAudioInternal(boolean isMute) {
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

    /**
     * Only reports the permission error; it does not stop startLocalAudio from starting capture.
     */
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

    /**
     * Mirror of muteLocalVideoInternal: true mutes. While video is already muted, an audio mute
     * change also publishes or unpublishes. For example, video muted and audio muted with
     * mute=false gives togglePublishStream(true) before audio is enabled.
     */
    private void muteLocalAudioInternal(boolean mute) {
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

    /**
     * Goes through mainHandler, not the worker, because the canvas is set up on the main thread
     * first.
     */
    @Override
    public void addLocalPreview(BRTCVideoView videoView) {
        if (!checkVideoViewType(videoView)) return;
        if (mainHandler == null) return;
        mainHandler.post(() -> setupLocalCanvas(videoView));
    }

    @Override
    public void addRemoteView(String uid, int streamType, BRTCVideoView videoView) {
        if (!checkVideoViewType(videoView)) return;
        if (mainHandler == null) return;
        mainHandler.post(() -> setupRemoteCanvas(videoView, uid, streamType));
    }

    /**
     * Statistics stop and the floating window hides at once. Resource release is posted to the
     * worker so it runs after tasks already queued. The base class is destroyed only on API 18 and
     * later.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void destroy() {
        LogUtil.i("BRTC-Impl", "VloudRTC destroy, handler: " + handler + ", handlerThread:" + handlerThread);
        unInitStatisticsReporter();
        if (screenCapture != null) {
            screenCapture.hideFloatingWindow();
        }
        if (handlerThread != null && handler != null) {
            handler.post(() -> releaseAllResources());
            handler.removeCallbacks(statisticsProcess);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.destroy();
        }
    }

    /**
     * For example, 50 enables reports every 100 ms, 300 every 300 ms, and 0 or a negative value
     * disables them.
     */
    @Override
    public void enableAudioVolumeEvaluation(int intervalMs) {
        this.enableAudioVolume = intervalMs > 0;
        this.audioVolumeIntervalMs = Math.max(AUDIO_LEVEL_INTERVAL_MS, intervalMs);
    }

    public int enableCameraAutoFocus(boolean enabled) {
        return cameraCaptureWrapper == null ? 0 : cameraCaptureWrapper.enableCameraAutoFocus(enabled);
    }

    /**
     * The small config is stored even when validation fails, and it affects only streams created
     * later. For example, a main 1280x720 with a small 640x360 returns 0, while a small 1280x360
     * returns -1. Returns -1 when no worker handler exists.
     */
    @Override
    public int enableEncSmallVideoStream(boolean enabled, BRTCSendVideoConfig smallVideoConfig) {
        LogUtil.i("BRTC-Impl", "enableEncSmallVideoStream, enable:" + enabled + ", config:" + smallVideoConfig);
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

    /**
     * Blocks the calling thread until the worker runs the read at the front of its queue.
     */
    @Override
    public int getAudioCaptureVolume() {
        if (handler == null) {
            return 0;
        }
        return ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> getLocalRecordVolume());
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

    public boolean isCameraAutoFocusEnable() {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.isCameraAutoFocusEnable();
    }

    @Override
    public boolean isCameraTorchSupported() {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.isCameraZoomSupported();
    }

    /**
     * Reports front when no camera wrapper exists, so switchCamera(true) is then treated as
     * already satisfied.
     */
    public boolean isFrontCamera() {
        CameraCaptureWrapper.CameraFacing cameraFacing =
                cameraCaptureWrapper == null ? CameraCaptureWrapper.CameraFacing.FRONT : cameraCaptureWrapper.getCameraFacing();
        return cameraFacing == CameraCaptureWrapper.CameraFacing.FRONT;
    }


    /**
     * The handler and thread come from HandlerManager only when handlerThread is still unset; an
     * existing pair is reused. The join itself runs on the worker.
     */
    @Override
    public void joinRoom(BRTCDef.BRTCParams params) {
        if (handlerThread != null) {
            LogUtil.i("BRTC-Impl", "joinRoom, handlerThread = " + handlerThread + "-" + handlerThread.getThreadId());
        } else {
            handler = HandlerManager.Instance().getVloudJava();
            handlerThread = HandlerManager.Instance().getVloudJavaThread();
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> joinRoomWithParams(params));
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteAudio: " + mute);
        if (handler == null) {
            return;
        }
        handler.post(() -> muteAllRemoteAudioInternal(mute));
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteVideoStreams: " + mute);
        if (handler == null) {
            return;
        }
        handler.post(() -> muteAllRemoteVideo(mute));
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local audio: " + mute);
        if (handler == null) {
            return;
        }
        // Audience may still mute; only unmute requests are refused, and without an error.
        if (roleType == BRTCDef.BRTCRoleType.BRTCRoleAudience && !mute) {
            //观众角色不允许取消静音
            return;
        }
        handler.post(() -> muteLocalAudioInternal(mute));
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local video: " + mute);
        if (handler == null) {
            return;
        }
        if (roleType == BRTCDef.BRTCRoleType.BRTCRoleAudience && !mute) {
            //观众角色不允许取消静音
            return;
        }
        handler.post(() -> muteLocalVideoInternal(mute));
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        LogUtil.i("BRTC-Impl", "muteRemoteAudio: uid:" + userId + ", mute:" + mute + ", isAudioAllMute:" + isAudioAllMute);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote audio(" + userId + "): " + mute + ", " + isAudioAllMute);

        if (handler == null) {
            return;
        }
        handler.post(() -> applyRemoteAudioMute(userId, mute));
    }

    @Override
    public void muteRemoteVideoStream(String userId, boolean mute) {
        // Passes the ordinal of Big; setRemoteVideoMuteState converts it back with fromInt.
        muteRemoteVideoStreamByType(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig.ordinal(), userId, mute);
    }

    public void pausePlayMusic(int id) {
        if (client == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> pausePlayMusicInternal(id));
    }

    @Override
    public void pauseScreenCapture() {
        // Pause and resume are ignored unless screen capture is active. The listener is notified
        // immediately on the calling thread.
        if (screenCapture == null || !screenCapture.isEnabled()) {
            return;
        }
        screenCapture.pause();
        getEventHandler().onScreenCapturePaused();
    }

    @Override
    public void removeLocalPreview(BRTCVideoView view) {
        if (!checkVideoViewType(view)) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> removeLocalCanvas(view));
    }

    @Override
    public void removeRemoteView(String streamId, int streamType, BRTCVideoView view) {
        if (!checkVideoViewType(view)) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> removeRemoteCanvas(streamId, streamType, view));
    }

    @Override
    public void renewToken(@NonNull String userSig) {
        // Called directly on the calling thread, not posted.
        client.refreshToken(userSig);
    }

    public void resumePlayMusic(int id) {
        if (client == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> resumePlayMusicInternal(id));
    }

    @Override
    public void resumeScreenCapture() {
        if (screenCapture == null || !screenCapture.isEnabled()) {
            return;
        }
        screenCapture.resume();
        getEventHandler().onScreenCaptureResumed();
    }

    public void seekMusicToPosInMS(int id, int timeInMs) {
        if (null != client) {
            client.SeekMusicToPosInMS(id, timeInMs);
        }
    }

    @Override
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // The payload is decoded with the platform default charset and the call always returns
        // true. onMessage converts back with getBytes, so non-text bytes may not round-trip.
        client.sendMessage(cmdID, null, new String(data));
        return true;
    }

    @Override
    public boolean sendSEIMsg(byte[] seiData, int repeatCount) {
        // Returns true even when no worker exists and the message is dropped.
        if(handler!= null){
            handler.post(() -> sendSeiMessage(seiData,repeatCount));
        }
        return true;
    }

    public void setAllMusicVolume(int volume) {
        if (null != client) {
            client.SetAllMusicVolume(volume);
        }
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        if (handler == null) {
            return;
        }
        handler.post(() -> applyAudioCaptureVolume(volume));
    }

    @Override
    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        if (handler == null) {
            return;
        }
        handler.post(() -> setAudioEncoderConfig(config));
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "Set audio playout volume: " + volume);
        VloudClient.setSpeakerVolume(volume);
    }

    @Override
    public void setAudioRoute(BRTCDef.BRTCAudioRoute route) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setAudioRoute: " + route.name());
        // Routes other than speaker and earpiece keep the previous isSpeakerOn value, which is
        // still re-applied.
        switch (route) {
            case BRTCAudioModeSpeakerphone:
                isSpeakerOn = true;
                break;
            case BRTCAudioModeEarpiece:
                isSpeakerOn = false;
                break;
        }
        VloudClient.setSpeakerPhoneOn(isSpeakerOn);
    }

    /**
     * Takes a JSON object of sections matched case-insensitively. Each top-level value must itself
     * be an object, since getJSONObject throws otherwise; any JSONException not caught inside a
     * section aborts the remaining keys. Debug command strings are handled first and skip this
     * parse. Audio settings only change streams created later.
     */
    @Override
    public void setExtraParameters(String paramStr) {
        if (paramStr == null || paramStr.isEmpty()) {
            return;
        }

        if (processDebugParams(paramStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.getJSONObject(key);
                LogUtil.i("BRTC-Impl", "extParams, (" + key + ")=(" + value.toString() + ")");

                if (key.compareToIgnoreCase("brtc.audio.config") == 0) {
                    if (audioConfig == null) {
                        audioConfig = new BRTCSendAudioConfig();
                    }
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;
                        if (jsobjValue.has("aec")) {
                            audioConfig.enableAec = jsobjValue.getBoolean("aec");
                        }

                        if (jsobjValue.has("ns")) {
                            audioConfig.enableNs = jsobjValue.getBoolean("ns");
                        }

                        if (jsobjValue.has("agc")) {
                            audioConfig.enableAgc = jsobjValue.getBoolean("agc");
                        }

                        if (jsobjValue.has("highpass_filter")) {
                            audioConfig.enableHighpassFilter = jsobjValue.getBoolean("highpass_filter");
                        }

                        if (jsobjValue.has("daaec")) {
                            audioConfig.enableDaAec = jsobjValue.getBoolean("daaec");
                        }

                        if (jsobjValue.has("builtInaec")) {
                            VloudClient.setAcousticEchoCanceler(jsobjValue.getBoolean("builtInaec"));
                        }

                        if (jsobjValue.has("builtInns")) {
                            VloudClient.setNoiseSuppressor(jsobjValue.getBoolean("builtInns"));
                        }

                        if (jsobjValue.has("builtInagc")) {
                            VloudClient.setAutomaticGainControl(jsobjValue.getBoolean("builtInagc"));
                        }

                        if (jsobjValue.has("aec_dump_enable")) {
                            audioConfig.enableAecDumpFile = jsobjValue.getBoolean("aec_dump_enable");
                        }

                        if (jsobjValue.has("agc2")) {
                            audioConfig.enableAgc2 = jsobjValue.getBoolean("agc2");
                        }

                        if (jsobjValue.has("agc2_gain_db")) {
                            audioConfig.valueAgc2GainDb = jsobjValue.getInt("agc2_gain_db");
                        }

                        if (jsobjValue.has("android_builtinaec_whitelist")) {
                            JSONArray array = jsobjValue.getJSONArray("android_builtinaec_whitelist");
                            // Device lists compare against manufacturer and model concatenated
                            // with no separator. The audio source list below compares against the
                            // model alone.
                            if (array instanceof JSONArray) {
                                for (int i = 0; i < array.length(); i++) {
                                    String whiteUser = array.getString(i);
                                    if (whiteUser != null) {
                                        if (whiteUser.equals(Build.MANUFACTURER + Build.MODEL)) {
                                            // Forcely enable SC AEC for this device.
                                            VloudClient.setAcousticEchoCanceler(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("android_daaec_blacklist")) {
                            JSONArray array = jsobjValue.getJSONArray("android_daaec_blacklist");
                            if (array instanceof JSONArray) {
                                for (int i = 0; i < array.length(); i++) {
                                    String whiteUser = array.getString(i);
                                    if (whiteUser != null) {
                                        if (whiteUser.equals(Build.MANUFACTURER + Build.MODEL)) {
                                            // Forcely disable DA AEC for this device.
                                            audioConfig.enableDaAec = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("android_audio_source_whitelist")) {
                            JSONArray array = jsobjValue.getJSONArray("android_audio_source_whitelist");
                            if (array instanceof JSONArray) {
                                for (int i = 0; i < array.length(); i++) {
                                    String whiteUser = array.getString(i);
                                    if (whiteUser != null) {
                                        if (whiteUser.equals(Build.MODEL)) {
                                            // Forcely toggle the audio source for this device.
                                            VloudClient.setToggleAudioSource(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("sdk_default_microphone_volume")) {
                            VloudClient.setMicrophoneVolume(jsobjValue.getInt("sdk_default_microphone_volume"));
                        }

                        if (jsobjValue.has("sdk_default_speaker_volume")) {
                            VloudClient.setSpeakerVolume(jsobjValue.getInt("sdk_default_speaker_volume"));
                        }

                    }
                    LogUtil.i("BRTC-Impl", "Set extra audio params, current config: " + audioConfig.toString());
                }

                if (key.compareToIgnoreCase("brtc.video.params") == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;

                        if (jsobjValue.has("local_mirror")) {
                            int localMirror = jsobjValue.getInt("local_mirror");
                            // The value is clamped into the mirror enum range, so for example 7
                            // becomes HORIZONTAL_VERTICAL and -1 becomes NONE.
                            localMirror = Math.max(localMirror, InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE.ordinal());
                            localMirror = Math.min(localMirror, InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL.ordinal());
                            InternalConstant.BRTC_VIDEO_MIRROR_MODE mode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.values()[localMirror];
                            setLocalViewMirror(mode);
                        }

                        if (jsobjValue.has("enc_mirror")) {
                            int encodeMirror = jsobjValue.getInt("enc_mirror");
                            // Values outside 0 to 3 leave the mirror unchanged. The chosen mode is
                            // applied at once to a live main stream and kept for later publishes.
                            if (encodeMirror == 0) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;
                            } else if (encodeMirror == 1) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.HORIZON_MIRROR;
                            } else if (encodeMirror == 2) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.VERTICAL_MIRROR;
                            } else if (encodeMirror == 3) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.HORIZON_VERTICAL_MIRROR;
                            }
                            VloudStream vloudStream;
                            if (localStreams != null
                                    && (vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig)) != null) {
                                vloudStream.setVideoEncoderMirror(videoEncodeMirrorMode);
                            }
                        }

                        if (jsobjValue.has("codec_name")) {
                            int codecName = jsobjValue.getInt("codec_name");
                            if (codecName == 0) {
                                chooseCodec = BRTCSendVideoConfig.VideoCodec.H264;
                            } else if (codecName == 1) {
                                chooseCodec = BRTCSendVideoConfig.VideoCodec.VP8;
                            }
                        }

                        // getJSONArray throws when the key is absent, so a missing blacklist only
                        // logs this warning. Model names are appended, without duplicates, to the
                        // encoder factory's shared static list.
                        try {
                            JSONArray modelArray = jsobjValue.getJSONArray("android_hardware_encode_blacklist");
                            if (modelArray != null && modelArray instanceof JSONArray) {
                                for (int i = 0; i < modelArray.length(); i++) {
                                    String modelName = modelArray.getString(i);
                                    if (!HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.contains(modelName)) {
                                        HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.add(modelName);
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            LogUtil.w("BRTC-Impl", "Error occurs" +
                                    "when parsing json array: android_hardware_encode_blacklist");
                        }

                        if (jsobjValue.has("camera_enum_type")) {
                            try {
                                JSONObject cameraTypeObject = jsobjValue.getJSONObject("camera_enum_type");
                                cameraEnumType = cameraTypeObject.getString("type");
                                cameraToTexture = cameraTypeObject.getBoolean("to_texture");
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                LogUtil.w("BRTC-Impl", "Error occurs" +
                                        " when parsing json value: camera_enum_type");
                                // A malformed camera_enum_type falls back to camera2 with texture
                                // output.
                                cameraEnumType = "camera2";
                                cameraToTexture = true;
                            }
                        }

                        if (jsobjValue.has("video_hw_decoder_limit")) {
                            try {
                                JSONObject videoDecoderHWLimitObject = jsobjValue.getJSONObject("video_hw_decoder_limit");
                                int videoHWDecoderLimitWidth = videoDecoderHWLimitObject.getInt("width");
                                int videoHWDecoderLimitHeight = videoDecoderHWLimitObject.getInt("height");
                                VloudClient.setVideoDecoderWHLimit(videoHWDecoderLimitWidth, videoHWDecoderLimitHeight);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                LogUtil.w("BRTC-Impl", "Error occurs" +
                                        " when parsing json value: video_hw_decoder_limit");
                            }
                        }
                    }
                }

                if (key.compareToIgnoreCase("brtc.field.trials") == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;
                        Iterator<String> fieldNames = jsobjValue.keys();
                        while (fieldNames.hasNext()) {
                            String fieldKey = fieldNames.next();
                            if (jsobjValue.has(fieldKey)) {
                                String fieldValue = jsobjValue.getString(fieldKey);
                                LogUtil.i("BRTC-Impl", "Add field trial: " + fieldKey + ", value:" + fieldValue);
                                // Each entry is registered as key followed by value, so the value
                                // must carry the trailing parts of the field-trial form itself.
                                VloudClient.addFieldTrails(fieldKey + fieldValue);
                            }
                        }
                    }
                }

                if (key.compareToIgnoreCase("brtc.global.config") == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;
                        if (jsobjValue.has("native_log")) {
                            Object nativeLogObject = jsobjValue.getJSONObject("native_log");
                            if (nativeLogObject instanceof JSONObject) {
                                JSONObject nativeLogJSObject = (JSONObject) nativeLogObject;
                                Iterator<String> nativeLogKeys = nativeLogJSObject.keys();
                                while (nativeLogKeys.hasNext()) {
                                    String nativeLogKey = nativeLogKeys.next();
                                    // Native log settings only matter if given before init runs,
                                    // since the log sink is installed once there; the level is
                                    // read by that sink on each message.
                                    if (nativeLogKey.compareToIgnoreCase("enable") == 0) {
                                        enableNativeLog = nativeLogJSObject.getBoolean(nativeLogKey);
                                    } else if (nativeLogKey.compareToIgnoreCase("level") == 0) {
                                        int nativeLogLevelInt = nativeLogJSObject.getInt(nativeLogKey);
                                        this.nativeLogLevel = LogConverter.convertIntToBRTCLogLevel(nativeLogLevelInt);
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("hw_dec_limit")) {
                            JSONArray hwDecoderLimitArray = jsobjValue.getJSONArray("hw_dec_limit");
                            if (hwDecoderLimitArray instanceof JSONArray) {
                                for (int i = 0; i < hwDecoderLimitArray.length(); i++) {
                                    JSONObject hwDecoderLimitObject = hwDecoderLimitArray.getJSONObject(i);
                                    if (hwDecoderLimitObject instanceof JSONObject) {
                                        String codecName = hwDecoderLimitObject.getString("Codec");
                                        int maxCount = hwDecoderLimitObject.getInt("MaxCount");
                                        LogUtil.i("BRTC-Impl", "Set video hardware decoder max instance count: " + codecName + "," + maxCount);
                                        VloudClient.addVideoDecoderLimitInfo(codecName, maxCount);
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("debug_view_back_color")) {
                            enableVideoColored = jsobjValue.getBoolean("debug_view_back_color");
                        }
                    }
                }

                if (key.compareToIgnoreCase("brtc.app.config") == 0) {
                    Object appConfig = jsonObject.getJSONObject(key);
                    if (appConfig instanceof JSONObject) {
                        JSONObject appConfigJSObject = (JSONObject) appConfig;
                        if (appConfigJSObject.has("comments")) {
                            String appComments = appConfigJSObject.getString("comments");
                            comments = appComments;
                            if (client != null) {
                                client.setComments(appComments);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int setFocusPosition(int x, int y) {
        if (cameraCaptureWrapper == null) {
            return 0;
        }
        return cameraCaptureWrapper.setFocusPosition(x, y);
    }

	/**
	 * Refused while screen sharing is active. The mode only changes what updateEncRotation and
	 * setVideoEncoderRotation do from now on.
	 */
	@Override
	public void setGSensorMode(BRTCDef.BRTCGSensorMode mode) {
		if (screenCapture.isEnabled()){
			LogUtil.w("BRTC-Impl", "Not allowed to set gravity sensor mode for screen sharing");
			return;
		}
		gravitySensorMode = mode;
	}

	@Override
	public void setListener(BRTCListener listener) {
		// The wrapper delivers callbacks through mainHandler. The screen capturer gets the same
		// wrapper so its events reach the same listener.
		eventHandler = new MainThreadProxyEventHandler(mainHandler, listener);
		if (screenCapture != null) {
			screenCapture.setEventHandler(eventHandler);
		}
	}

	@Override
	public void setLocalRenderMode(BRTCDef.BRTCVideoFillMode fillMode) {
		if (handler == null) {
			return;
		}
		handler.post(() -> setLocalRenderModeInternal(fillMode));
	}

	// 本地视频预处理
	@Override
	public int setLocalVideoProcessListener(int pixelFormat, int bufferType, BRTCListener.BRTCVideoFrameListener listener) {
		// The listener is swapped in the shared frame listener for current and future streams.
		// Returns 0 when a listener is set and -1 when it is cleared with null.
		videoFrameListener.setListener(listener);
		return listener != null ? 0 : -1;
	}

	@Override
	public void setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE mirror) {
		if (handler == null) {
			return;
		}
		handler.post(() -> setLocalMirrorMode(mirror));
	}

	@Override
	public void setLocalViewRotation(int rotation) {
		if (handler == null) {
			return;
		}
		handler.post(() -> setLocalRenderRotation(rotation));
	}

	@Override
	public void setLogLevel(BRTCDef.BRTCLogLevel level) {
		LogUtil.setLevel(LogConverter.convertToLogUtilLogLevel(level));
	}

	@Override
	public void setLogPath(String path) {
		LogUtil.setLogDirPath(path);
	}

	public void setMusicObserver(int id, VloudMusicObserver observer) {
		if (client != null) {
			client.SetMusicObserver(id, observer);
		}
	}

	public void setMusicPitch(int id, float pitch) {
		if (client != null) {
			client.SetMusicPitch(id, pitch);
		}
	}

	public void setMusicPlayoutVolume(int id, int volume) {
		if (client != null) {
			client.SetMusicPlayoutVolume(id, volume);
		}
	}

	public void setMusicPublishVolume(int id, int volume) {
		if (client != null) {
			client.SetMusicPublishVolume(id, volume);
		}
	}

	public void setMusicSpeedRate(int id, float speedRate) {
		if (client != null) {
			client.SetMusicSpeedRate(id, speedRate);
		}
	}

	@Override
	public void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam params) {
		// Only stored; createConfig reads it when the next local stream is built.
		brtcVideoQosPreference = params.preference;
	}

	@Override
	public void setRemoteAudioVolume(String userId, int volume) {
		LogUtil.i("BRTC-Impl", "setRemoteAudioVolume: uid:" + userId + ", volume:" + volume);
		if (handler == null) {
			return;
		}
		handler.post(() -> setRemoteVolume(userId, volume));
	}

	@Override
	public void setRemoteRenderMode(String userId, BRTCDef.BRTCVideoFillMode fillMode) {
		if (handler == null) {
			return;
		}
		handler.post(() -> setRemoteRenderModeInternal(userId, fillMode));
	}

	@Override
	public int setRemoteVideoStreamType(String userId, int streamIndex) {
		if (handler == null) {
			return -1;
		}
		handler.post(() -> switchRemoteStreamIndex(userId, streamIndex));
		// Returns 0 as soon as the switch is posted, even if switchStreamIndex later skips it.
		return 0;
	}

	@Override
	public void setRemoteViewMirror(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirrorType) {
		if (handler == null) {
			return;
		}
		handler.post(() -> setRemoteMirrorMode(userId, streamType, mirrorType));
	}

	@Override
	public void setRemoteViewRotation(String userId, int rotation) {
		if (handler == null) {
			return;
		}
		handler.post(() -> setRemoteRenderRotation(userId, rotation));
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void setSystemVolumeType(BRTCDef.BRTCSystemVolumeType systemVolumeType){
		Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setSystemVolumeType: " + systemVolumeType);
		// Auto and VOIP send the same value; other types send nothing.
		switch (systemVolumeType) {
			case BRTCSystemVolumeTypeAuto:
			case BRTCSystemVolumeTypeVOIP:
				client.setSystemVolumeType(2);
				break;
			case BRTCSystemVolumeTypeMedia:
				client.setSystemVolumeType(1);
				break;
		}
	}

	/**
	 * 设置视频编码输出的镜像模式
	 *
	 * @param mirror true：镜像；false：不镜像
	 */
	@Override
	public void setVideoEncoderMirror(boolean mirror) {
		if (handler == null) {
			return;
		}
		handler.post(() -> applyEncoderMirror(mirror));
	}

	/**
	 * 设置视频编码输出的分辨率、帧率、码率等参数
	 *
	 * @param param 视频参数
	 * @see BRTCSendVideoConfig
	 */
	@Override
	public void setVideoEncoderParam(BRTCSendVideoConfig param) {
		// A reference check: passing the same object again is ignored, even if its fields were
		// changed in place.
		if (handler == null || videoConfig == param) {
			return;
		}
		LogUtil.i("BRTC-Impl", "setVideoEncoderParam: " + param.toString());
		handler.post(() -> updateVideoConfig(param));
	}

	/**
	 * 设置视频编码的顺时针旋转角度，仅在重力感应关闭时生效
	 */
	@Override
	public void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
		// With the gravity sensor on, the requested rotation is neither stored nor applied, so it
		// is not restored when the sensor is turned off.
		if (gravitySensorMode != BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
			return;
		}
		videoEncoderRotation = rotation;
		if (handler == null) {
			return;
		}
		handler.post(() -> applyEncoderRotation(rotation));
	}

	/**
	 * 设置停止发送视频时推流使用的图片
	 *
	 * @param image 图片
	 * @param fps   图片发送帧率
	 */
	@Override
	public void setVideoMuteImage(Bitmap image, int fps) {
		if (handler == null) {
			return;
		}
		handler.post(() -> applyVideoMuteImage(image, fps));
	}

	/**
	 * 设置耳返音量
	 */
	public void setVoiceEarMonitorVolume(int volume) {
		if (client != null) {
			client.SetVoiceEarMonitorVolume(volume);
		}
	}

	/**
	 * 设置发送流（大流）上的视频水印，传入 null 时移除已设置的水印
	 *
	 * @param datas       水印图片
	 * @param streamIndex 要设置的流类型
	 * @param xOffset     水印位置比例
	 * @param yOffset     水印位置比例
	 * @param width       水印宽度比例
	 */
	@Override
	public void setWatermark(Bitmap datas, int streamIndex, float xOffset, float yOffset, float width) {
		// Runs on the calling thread against the big local stream. A null bitmap removes the logo
		// only if one was set. Otherwise the bitmap is rotated and halved, and the offsets are
		// swapped when placed: x = width*(1-yOffset) - bitmapWidth and y = height*xOffset. For
		// example, at 1280x720 with xOffset 0.1, yOffset 0.2 and a 200x100 bitmap (50x100 after
		// rotation), x = 974 and y = 72.
		LogUtil.i("BRTC-Impl", "setWatermark: streamType: " + streamIndex + ", x: " + xOffset + ", y: " + yOffset + ", width: " + width);
		if (localStreams == null) {
			return;
		}
		VloudStream stream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
		if (stream != null) {
			if (datas == null) {
				if (!isSetWatermarked) {
					return;
				}
				stream.removeLogo(stream.getUserId());
				isSetWatermarked = false;
			} else {
				datas = rotateBitmap(datas);
				int x = (int) (videoConfig.resolution.width * (1 - yOffset) - datas.getWidth());
				int y = (int) (videoConfig.resolution.height * xOffset);
				stream.addImageLogo(stream.getUserId(), datas, x, y, 1.0);
				isSetWatermarked = true;
			}
		}
	}

	@Override
	public void setZoom(int value) {
		if (cameraCaptureWrapper != null) {
			cameraCaptureWrapper.setZoom(value);
		}
	}

	@Override
	public void snapShotVideo(String userId, BRTCDef.BRTCVideoStreamType streamIndex, BRTCListener.BRTCSnapShotListener listener) {
		if (handler == null) {
			return;
		}
		handler.post(() -> takeSnapshotOfUser(userId, streamIndex, listener));
	}

	@Override
	public void startLocalAudio(BRTCDef.BRTCAudioQuality quality) {
		LogUtil.i("BRTC-Impl", "startLocalAudio with quality :" + quality);
		// Needs both handlers. The permission check runs on the main thread and only reports, the
		// quality is stored before the worker starts capture, and prepareLocalStream reads it
		// later.
		if (mainHandler == null || handler == null) {
			return;
		}
		mainHandler.post(() -> checkMicPhonePermission());
		audioQuality = quality;
		handler.post(() -> startLocalAudioInternal());
	}

	/**
	 * Runs its checks on the calling thread. A main slot whose id is the literal "null", as left
	 * by a room error, gets a new random id. A canvas already attached is rejected. The
	 * orientation detector is enabled before the preview setup is posted.
	 */
	@Override
	public void startLocalPreview(boolean frontCamera, BRTCVideoView view) {
		if (!checkVideoViewType(view)) {
			return;
		}
		if (localStreams == null) {
			LogUtil.w("BRTC-Impl", "Start local video preview need to join room first");
			return;
		}
		BRTCVloudStream mainStream = localStreams.getMainBRTCVloudStream();
		if (mainStream.getStreamId().equals("null")) {
			localStreams.addStream(UUID.randomUUID().toString(), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
			mainStream = localStreams.getMainBRTCVloudStream();
		}
		if (mainStream.findCanvas(((BRTCAdaptCanvas) view).getCanvas()) != null) {
			LogUtil.w("BRTC-Impl", "Already set preview video view(" + view + ")");
			return;
		}
		orientationEventListener.enable();
		if (mainHandler == null) {
			return;
		}
		final BRTCVloudStream brtcVloudStream = mainStream;
		mainHandler.post(() -> setupLocalPreview(view, brtcVloudStream, frontCamera));
	}

	/**
	 * 播放音乐
	 * 该函数是异步接口，当调用该函数后，SDK只是排队这个任务，
	 * 如果想停止播放，可以调用stopPlayMusic(id)
	 *
	 * @param musicParam 播放参数
	 */
	public boolean startPlayMusic(VloudMusicParam musicParam) {
		// Always returns true, including when the task could not be posted.
		if (client != null && handler != null) {
			handler.post(() -> startPlayMusicInternal(musicParam));
		}
		return true;
	}

	@Override
	public void startRemoteView(String userId, int streamIndex, BRTCVideoView view) {
		if (!checkVideoViewType(view)) {
			return;
		}
		if (mainHandler == null) {
			return;
		}
		mainHandler.post(() -> postRemoteView(view, userId, streamIndex));
	}

	@Override
	public void startScreenCapture(BRTCSendVideoConfig config, BRTCScreenShareConfig shareConfig) {
		if (screenCapture == null) {
			return;
		}
		orientationEventListener.disable();
		if (config != null) {
			screenConfig = config;
		}
		View floatingView = shareConfig.floatingView;
		if (floatingView != null) {
			screenCapture.showFloatingWindow(floatingView);
		}
		BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE code = screenCapture.start();
		if (BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE.NO_ERROR != code) {
			if (code == BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE.OS_VERSION_UNSUPPORT) {
				reportError(-1309);
				return;
			}
		}
	}

	@Override
	public void stopLocalAudio() {
		LogUtil.i("BRTC-Impl", "stopLocalAudio");
		if (handler == null) {
			return;
		}
		handler.post(() -> stopLocalAudioCapture());
	}

	@Override
	public void stopLocalPreview() {
		if (handler != null) {
			handler.post(() -> stopLocalPreviewInternal());
		} else {
			LogUtil.w("BRTC-Impl", "Cannot stop local preview because handler thread had beed destroyed");
		}
	}

	/**
	 * 停止播放音乐
	 *
	 * @param id 音乐Id,用于表示具体哪个音乐
	 */
	public void stopPlayMusic(int id) {
		if (client != null && handler != null) {
			handler.post(() -> stopPlayMusicInternal(id));
		}
	}

	@Override
	public void stopRemoteView(String userId, int streamIndex) {
		if (handler == null || userId == null) {
			return;
		}
		handler.post(() -> stopRemoteRendering(userId, streamIndex));
	}

	@Override
	public void stopScreenCapture() {
		// Hides the floating window and stops capture. The sub stream is released by the
		// screen-share handler when it receives MSG_SCREEN_STOP.
		if (screenCapture != null) {
			screenCapture.hideFloatingWindow();
			screenCapture.stop();
		}
	}

	@Override
	public void switchCamera() {
		if (handler == null) {
			return;
		}
		handler.post(() -> doSwitchCamera());
	}

	/**
	 * Returns 0 when the camera already has the requested facing, and 1 once a switch is posted;
	 * the switch itself completes asynchronously.
	 */
	public int switchCamera(boolean isFrontCamera) {
		if (isFrontCamera() == isFrontCamera) {
			LogUtil.w("BRTC-Impl", "Want to switch camera facing but current facing is already is it");
			return 0;
		}
		switchCamera();
		return 1;
	}

	/**
	 * Switching to audience mutes local audio and video through the public methods. Switching back
	 * to anchor does not unmute. The listener is told with code 0 right away.
	 */
	@Override
	public void switchRole(BRTCDef.BRTCRoleType role) {
		if (role == roleType) {
			return;
		}
		LogUtil.i("BRTC-Impl", "switchRole: " + role);
		roleType = role;
		if (role == BRTCDef.BRTCRoleType.BRTCRoleAudience) {
			muteLocalAudio(true);
			muteLocalVideo(true);
		}
		if (eventHandler != null) {
			eventHandler.onSwitchRole(0, "");
		}
	}

	@Override
	public void updateRemoteView(String userId, int streamIndex, BRTCVideoView view) {
		if (!checkVideoViewType(view)) {
			return;
		}
		if (mainHandler == null) {
			return;
		}
		mainHandler.post(() -> postSwitchRemoteView(view, userId, streamIndex));
	}

	private void reportError(int code, String message) {
		// Every error report goes through here, with a null extra argument and the placeholder
		// listener used when none is set.
		getEventHandler().onError(code, message, null);
	}

	@Override
	public void muteRemoteVideoStream(String userId, int streamIndex, boolean mute) {
		muteRemoteVideoStreamByType(streamIndex, userId, mute);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void leaveRoom() {
		leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.ACTIVE);
	}

    /**
     * Track events from the stream observer, passed to processAVTrackChanged to pick the video or
     * audio branch and whether a track was added or removed.
     */
    public enum MEDIATRACK_EVENT_TYPE {
        VIDEO_TRACK_ADDED,
        VIDEO_TRACK_REMOVED,
        AUDIO_TRACK_ADDED,
        AUDIO_TRACK_REMOVED
    }

    /**
     * Callbacks arrive on a native thread. Anything that reads or changes remoteUsers or
     * localStreams is posted to the worker, while pure notifications go straight to the listener,
     * which is itself proxied to the main thread.
     */
    private VloudClientObserver clientObserver = new VloudClientObserver() {
        @Override
        public void onClientStateChanged(int state, String error) {
            LogUtil.d("BRTC-ClientObserver", "onClientStateChanged: code-" + state + ", msg-" + error);
        }

        @Override
        public void onFailed(int errorCode, String error, int methodID, String mToken) {
            LogUtil.e("BRTC-ClientObserver", "onFailed(): code:" + errorCode + ", msg: " + error + ", methodId: " + methodID + ", streamId: " + mToken);
            // Native failure codes are translated before reaching the listener; the method id and
            // stream id are only logged.
            reportError(TransErrorCode.TranErrorCodeFromFailedCode(errorCode), error);
        }

        @Override
        public void OnRoomError(String msg) {
            LogUtil.e("BRTC-ClientObserver", "Room error msg: " + msg);
            if (handler != null) {
                // Teardown after a room error runs on the worker, where the local stream is
                // changed.
                handler.post(() -> processRoomError(msg));
            }
        }

        @Override
        public void onConnect() {
            LogUtil.i("BRTC-ClientObserver", "Connected");
        }

        @Override
        public void onDisConnect() {
            LogUtil.i("BRTC-ClientObserver", "Disconnect");
        }

        @Override
        public void onReConnect() {
            LogUtil.i("BRTC-ClientObserver", "Reconnect finish");
            getEventHandler().onConnectionRecovery();
        }

        @Override
        public void onReConnectFailed() {
            LogUtil.e("BRTC-ClientObserver", "Reconnect failed");
            reportError(-3309);
        }

        @Override
        public void onTryToReConnect() {
            LogUtil.i("BRTC-ClientObserver", "onTryToReConnect");
            getEventHandler().onTryToReconnect();
        }

        @Override
        public void onConnectFailed(int retCode, String errMsg) {
            LogUtil.e("BRTC-ClientObserver", "Connect failed, code:" + retCode + ", msg=" + errMsg);
            reportError(retCode, errMsg);
        }

        @Override
        public void onConnectLost() {
            LogUtil.i("BRTC-ClientObserver", "onConnectLost");
            getEventHandler().onConnectionLost();
        }

        @Override
        public void onLeaveRoom(String roomID) {
            LogUtil.i("BRTC-ClientObserver", "Receive native leave room notification");
            // Reports an active exit; the local teardown was already requested by the caller's
            // leaveRoom.
            getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.ACTIVE.ordinal());
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onRoomClosed(String roomID) {
            LogUtil.i("BRTC-ClientObserver", "Receive native room closed notification");
            leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.CLOSED);
            getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.CLOSED.ordinal());
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onRoomJoined(String roomID, VloudRoomInfo roomInfo) {
            if (isRoomErroring) {
                // The room error handling is on
                if (handler != null) {
                    handler.post(() -> processRoomError());
                }
            } else {
                getEventHandler().onEnterRoom(System.currentTimeMillis() - roomEnterTime);
                LogUtil.i("BRTC-ClientObserver", "onRoomJoined: " + roomInfo.toString());
            }

            initStatisticsReporter();
        }

        @Override
        public void onMessage(String roomID, VloudClientImp.MessageInfo mi) {
            String userID = mi.userId;
            String message = mi.msg;
            int sequence = mi.seq;
            int cmdID = mi.cmdid;
            // The text is turned back into bytes with the default charset, matching
            // sendCustomCmdMsg.
            getEventHandler().onRecvCustomCmdMsg(userID, cmdID, sequence, message.getBytes());
            LogUtil.i("BRTC-ClientObserver", "Room(id:" + roomID+ ") onMessage. cmdId: " + cmdID + ", msg: " + mi.msg + ", seq: " + mi.seq);
        }

        @Override
        public void onParticipantJoin(String roomID, VloudUser user) {
            if (handler != null) {
                handler.post(() -> processParticipantJoin(user));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onParticipantJoin but handler is null");
            }
        }

        @Override
        public void onParticipantLeft(String roomID, VloudUser user) {
            if (handler != null) {
                handler.post(() -> processParticipantLeft(user, BRTCDef.BRTC_REMOTE_USER_LEAVE_REASON.ACTIVE.ordinal()));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onParticipantLeft but handler is null");
            }
        }

        @Override
        public void onStreamPublished(VloudStream stream) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamPublished(ss));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onStreamPublished but handler is null");
            }
        }

        @Override
        public void onStreamUnpublished(VloudStream stream) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamUnpublished(ss));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onStreamUnpublished but handler is null");
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onEvicted(String roomID, VloudUser vloudUser) {
            String userId = vloudUser.getUserId();
            if (userId == null || userId.isEmpty()) {
                return;
            }

            LogUtil.i("BRTC-ClientObserver", "onEvicted, " + userId);
            if (localUserId.equals(userId)) {
                leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.EVICTED);
                getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.EVICTED.ordinal());
            } else {
                if (handler != null) {
                    handler.post(() -> processParticipantEvicted(vloudUser));
                } else {
                    LogUtil.w("BRTC-Impl", "Receive onEvicted but handler is null");
                }
            }
        }

        // For each user, the join task is posted before that user's stream tasks, so the worker
        // sees the user in remoteUsers before processing its streams. Pages are fetched while
        // index < (total-1)/pageSize. For example, a total of 45 with pageSize 20 gives a limit of
        // 2, so pages 0, 1 and 2 are read.
        @Override
        public void onUserList(String roomID, VloudClientImp.UsersPageInfo upi) {
            if (handler == null) {
                LogUtil.w("BRTC-Impl", "Receive onUserList but handler is null");
                return;
            }

            LogUtil.i("BRTC-Impl", "onUserList, users count:" + upi.users.length);
            for (VloudUser user : upi.users) {
                handler.post(() -> processParticipantJoin(user));
                VloudStream[] streams = user.getStreams();
                if (streams != null) {
                    for (VloudStream stream : streams) {
                        StreamStatus ss = new StreamStatus(stream);
                        handler.post(() -> processStreamPublished(ss));
                    }
                }
            }

            int pageSize = upi.pageSize;
            if (pageSize > 0 && upi.index < (upi.total - 1) / pageSize) {
                client.getUserList(upi.pageSize, upi.index + 1);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onUserRejoined(String roomID, VloudClientImp.UserRejoinedInfo userRejoinedInfo) {
            LogUtil.i("BRTC-ClientObserver", "onUserRejoined, info: " + userRejoinedInfo);
            // A rejoin of this user elsewhere is treated as leaving with the REJOIN reason, and
            // the exit is announced right away.
            leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.REJOIN);
            getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.REJOIN.ordinal());
        }

        // Saves the main stream's mute state and canvases, releases it without unpublishing and
        // removes its slot, then raises the flag that changes the next onRoomJoined. Without
        // localStreams, the error is reported but nothing is saved.
        private void processRoomError(String msg) {
            reportError(-3302, msg);

            if (localStreams != null) {
                oldBRTCStream = localStreams.getBRTCStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                oldCanvasList = new ArrayList<>(localStreams.getMainBRTCVloudStream().getCanvasList());

                releaseLocalStream(false, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                localStreams.removeStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                isRoomErroring = true;
            }
        }

        // Registers a new main slot with a fresh id, restores the saved canvases and replays the
        // saved mute state through the public methods, which post to the worker. Preview is
        // restarted through a main-then-worker hop so it lands after those mute tasks. The restart
        // is skipped when both media were muted, while the flag is cleared either way.
        private void processRoomError() {
            if (oldBRTCStream == null) {
                LogUtil.e("BRTC-Impl", "Old local stream is null, cannot process room error");
                return;
            }

            localStreams.addStream(UUID.randomUUID().toString(), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

            if (oldCanvasList != null)
                localStreams.getMainBRTCVloudStream().setCanvasList(oldCanvasList);

            if (!oldBRTCStream.isMuteAudio() || !oldBRTCStream.isMuteVideo()) {
                muteLocalVideo(oldBRTCStream.isMuteVideo());
                muteLocalAudio(oldBRTCStream.isMuteAudio());

                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(() -> scheduleLocalPreview());
            }
            isRoomErroring = false;
        }

        // Hops from the main thread back to the worker, where the local stream may be touched.
        private void scheduleLocalPreview() {
            if (handler == null) {
                return;
            }
            handler.post(() -> restartLocalPreview());
        }

        private void restartLocalPreview() {
            try {
                localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig).preview();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // An existing wrapper is kept, so duplicate join events do not drop streams, but
        // onRemoteUserEnterRoom fires again for each one. Empty user ids are ignored.
        private void processParticipantJoin(VloudUser user) {
            checkIsOnJavaWorkThread();
            String userId = user.getUserId();
            if (userId.isEmpty()) {
                return;
            }

            LogUtil.i("BRTC-ClientObserver", "onParticipantJoin: " + user);

            BRTCVloudStreamWrapper participant = remoteUsers.get(userId);
            if (participant == null) {
                participant = new BRTCVloudStreamWrapper(userId);
                remoteUsers.put(userId, participant);
            }

            LogUtil.i("BRTC-ClientObserver", "Current participant count: " + remoteUsers.size());
            getEventHandler().onRemoteUserEnterRoom(userId);
        }

        // Stops status and level reporting only on streams that were subscribed, empties and drops
        // the wrapper, and forgets the user's volume. The leave is reported even when the user was
        // unknown.
        private void processParticipantLeft(VloudUser user, int leaveReason) {
            checkIsOnJavaWorkThread();
            String userId = user.getUserId();
            if (userId.isEmpty())
                return;

            LogUtil.i("BRTC-ClientObserver", "onParticipantLeft, " + user.getUserId());
            BRTCVloudStreamWrapper p = remoteUsers.get(userId);

            if (p != null) {
                // 需要手动释放掉远端流，否则离开房间之后无法释放所有的流媒体资源
                List<BRTCVloudStream> streamList = p.getAllStreams();
                for (BRTCVloudStream stream : streamList) {
                    VloudStream mStream = stream.getVloudStream();
                    if (stream != null && stream.isSendSubscribe() && mStream != null) {
                        // 停止音量统计
                        try {
                            mStream.stopReportStatus();
                            mStream.stopGetAudioLevel();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                p.removeAll();
            }

            remoteUsers.remove(userId); // remove participant
            LogUtil.i("BRTC-ClientObserver", "(" + user.getUserId() + ") leave room, current participant count : " + remoteUsers.size());

            uidToVolumeState.remove(userId);
            getEventHandler().onRemoteUserLeaveRoom(user.getUserId(), leaveReason);
        }

        private void processParticipantEvicted(VloudUser user) {
            processParticipantLeft(user, BRTCDef.BRTC_REMOTE_USER_LEAVE_REASON.EVICTED.ordinal());
        }

        // Handles three cases. A known stream id re-announces availability. A different id in an
        // existing slot is a republish: the new native stream is swapped in, subscribed again if
        // the old one had been, else announced. A new slot is registered and then announced for
        // screen share, auto-subscribed, or in manual mode announced per medium with the global
        // mute flags copied.
        private void processStreamPublished(StreamStatus vs) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            String streamId = vs.getStreamId();

            if (userId.isEmpty() || streamId.isEmpty()) {
                return;
            }

            BRTCVloudStreamWrapper p = remoteUsers.get(userId);
            if (p == null) {
                LogUtil.e("BRTC-ClientObserver", "Receive stream published but not found the user(" + userId + ")");
                return;
            }

            boolean isScreenShare = vs.isScreenShare();
            BRTCDef.BRTCVideoStreamType type = isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

            try {
                boolean hasVideo = vs.hasVideo();
                boolean hasAudio = vs.hasAudio();
                boolean isVideoEnable = vs.isVideoEnable();
                boolean isAudioEnable = vs.isAudioEnable();
                LogUtil.i("BRTC-ClientObserver", "onStreamPublished, uid:" + userId + ", stream_id:" + streamId + ", src.has.v:" + hasVideo + ", src.has.a:" + hasAudio + ", src.v.enable:" + isVideoEnable + ", src.a.enable:" + isAudioEnable + ", streamType:" + type);
                if (p.isStreamExist(streamId, type)) {
                    BRTCVloudStream remoteStream = p.getStreamByType(type);
                    if (isScreenShare) {
                        remoteStream.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
                    } else {
                        remoteStream.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                        remoteStream.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
                    }
                    return;
                }

                // 设置流信息的监听器
                vs.getStream().registerDefaultObserver();
                vs.getStream().registerObserver(streamObserver);

                if (p.isStreamTypeExist(type)) {
                    BRTCVloudStream remoteStream = p.getStreamByType(type);
                    unsubscribe(remoteStream);

                    remoteStream.setVloudStream(vs.getStream());
                    remoteStream.getBRTCStream().setStreamId(streamId);

                    if (remoteStream.isSendSubscribe()) {
                        subscribe(remoteStream);
                    } else {
                        if (isScreenShare) {
                            remoteStream.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
                        } else {
                            remoteStream.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                            remoteStream.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
                        }
                    }
                    return;
                }

                int count = p.addStream(userId, streamId, type);
                LogUtil.i("BRTC-ClientObserver", "[" + userId + "] stream count: " + count);

                BRTCVloudStream remoteStream = p.getStreamByType(type);
                remoteStream.setVloudStream(vs.getStream());
                remoteStream.getBRTCStream().setStreamId(streamId);

                // A screen share without live video falls through to the camera-style branch
                // below, including audio level reporting.
                if (isScreenShare && hasVideo && isVideoEnable) {
                    remoteStream.setMutedVideo(isVideoAllMute);
                    remoteStream.onUserSubStreamAvailable(userId, true, getEventHandler());
                } else {
                    // 开始音量统计
                    vs.getStream().startGetAudioLevel(AUDIO_LEVEL_INTERVAL_MS);

                    if (isAutoRecvMode()) {
                        LogUtil.i("BRTC-Impl", "Auto receive mode, subscribe the stream " + streamId);
                        subscribe(remoteStream);
                    } else {
                        if (hasVideo && isVideoEnable) {
                            remoteStream.setMutedVideo(isVideoAllMute);
                            remoteStream.onUserVideoAvailable(userId, true, getEventHandler());
                        }

                        if (hasAudio && isAudioEnable) {
                            remoteStream.setMutedAudio(isAudioAllMute);
                            remoteStream.onUserAudioAvailable(userId, true, getEventHandler());
                        }

                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Only a stream id matching the stored one is processed, so a stale unpublish for a
        // replaced stream is ignored. Reporting stops, the slot is removed, availability is
        // withdrawn, and the native stream is disposed last.
        private void processStreamUnpublished(StreamStatus vs) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            String streamId = vs.getStreamId();

            if (userId.isEmpty() || streamId.isEmpty()) {
                return;
            }

            BRTCVloudStreamWrapper p = remoteUsers.get(userId);
            if (p == null) {
                LogUtil.w("BRTC-ClientObserver", "Receive stream unpublished but not found the user(" + userId + ")");
                return;
            }

            boolean isScreenShare = vs.isScreenShare();
            BRTCDef.BRTCVideoStreamType type = isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

            if (!p.isStreamExist(streamId, type)) {
                LogUtil.w("BRTC-Impl", "onStreamUnpublished, user: " + userId + ", stream: " + streamId + " not exist");
                return;
            }

            BRTCVloudStream streamObject = p.getStreamByType(type);
            if (streamObject == null) {
                LogUtil.w("BRTC-ClientObserver", "Receive stream unpublished message but not found stream object for user: " + userId);
                return;
            }

            LogUtil.i("BRTC-ClientObserver", "onStreamUnpublished(" + userId + "): " + streamId);
            // 停止音量统计
            try {
                vs.getStream().stopReportStatus();
                vs.getStream().stopGetAudioLevel();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            int participantStreamCount = p.removeStream(streamObject);
            LogUtil.i("BRTC-ClientObserver", "After stream unpublished, current streams count for user " + userId + " is: " + participantStreamCount);

            if (isScreenShare) {
                streamObject.onUserSubStreamAvailable(userId, false, getEventHandler());
            } else {
                streamObject.onUserVideoAvailable(userId, false, getEventHandler());
                streamObject.onUserAudioAvailable(userId, false, getEventHandler());
            }

            streamObject.setVloudStream(null);

            try {
                vs.getStream().dispose();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stream callbacks arrive on a native thread. Track, connection, state and audio-level changes
     * are snapshotted into StreamStatus and posted to the worker, while first-frame and SEI events
     * go straight to the listener.
     */
    private VloudStreamObserver streamObserver = new VloudStreamObserver() {
        @Override
        public void onVideoTrackAdded(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_ADDED);
        }

        @Override
        public void onAudioTrackAdded(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_ADDED);
        }

        @Override
        public void onVideoTrackRemoved(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_REMOVED);
        }

        @Override
        public void onAudioTrackRemoved(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_REMOVED);
        }

        @Override
        public void onStreamFailed(VloudStream stream, int errorCode, String msg) {
            LogUtil.e("BRTC-StreamObserver", "!!!!! " + stream.getUserId() + " failed, code: " + errorCode + ", message: " + msg);
        }

        @Override
        public void onStreamReport(VloudStream stream, VloudStatsReport vloudStatsReport) {
            // Reports are dropped outside a room. The snapshot is built here so the worker sees
            // the values from when the report arrived.
            StreamStatus ss = new StreamStatus(stream);
            if (inRoom && handler != null) {
                handler.post(() -> calculateStatistics(ss, vloudStatsReport));
            }
        }

        @Override
        public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState state) {
            if (stream != null) {
                // Applied directly on the callback thread. It assumes every stream passed here is
                // a VloudStreamImp.
                LogUtil.i("BRTC-StreamObserver", "(" + stream.getUserId() + ") stream state changed to: " + state);
                VloudStreamImp streamImp = (VloudStreamImp) stream;
                streamImp.setStreamState(state);
            }
        }

        @Override
        public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState state) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamConnectionChange(ss, state));
            } else {
                LogUtil.w("BRTC-StreamObserver", "Process onStreamConnectionChange but handler is null");
            }
        }

        @Override
        public void onStreamAVStateChange(VloudStream stream, boolean isAudio, boolean isVideo) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamAVStateChange(ss, isAudio, isVideo));
            } else {
                LogUtil.w("BRTC-StreamObserver", "Process onStreamAVStateChange but handler is null");
            }
        }

        @Override
        public void onStreamAudioReport(VloudStream stream, VloudStatsReport vloudStatsReport) {
            StreamStatus ss = new StreamStatus(stream);
            if (inRoom && enableAudioVolume && handler != null) {
                handler.post(() -> processStreamAudioReport(ss, vloudStatsReport));
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame() {
            LogUtil.i("BRTC-StreamObserver", "onSendFirstLocalVideoFrame");
            // Always reports the camera stream type, even if the frame came from the screen
            // stream.
            getEventHandler().onSendFirstLocalVideoFrame(VloudStreamConfig.VideoStreamType.CAMERA.ordinal());
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            if (handler != null)
                handler.post(() -> processSendFirstLocalAudioFrame());
        }

        @Override
        public void onFirstVideoFrame(VloudStream stream, long identifier, int width, int height) {
            LogUtil.i("BRTC-StreamObserver", "onFirstVideoFrame(" + width + "x" + height + ")");
        }

        @Override
        public void onFirstAudioFrame(VloudStream stream, long identifier) {
            LogUtil.i("BRTC-StreamObserver", "onFirstAudioFrame(" + stream.getStreamId() + ", " +identifier + "), current playout volume: " + getAudioPlayoutVolume());
            Logging.report(Logging.Severity.LS_INFO, "VloudRTC", stream.getStreamId() +" first audio frame, current playout vol:" + getAudioPlayoutVolume());
            getEventHandler().onFirstAudioFrame(stream.getUserId());
        }

        @Override
        public void onRecvSEIMsg(VloudStream stream, byte[] buf) {
            getEventHandler().onRecvSEIMsg(stream.getUserId(), buf);
        }

        // The listener is notified only when the big local stream exists and its capture volume
        // can be read; an IllegalStateException swallows the event.
        private void processSendFirstLocalAudioFrame() {
            checkIsOnJavaWorkThread();

            if (localStreams == null) {
                LogUtil.w("BRTC-Impl", "localStreams is null");
                return;
            }

            VloudStream localStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
            if (localStream != null) {
                try {
                    int volume = localStream.getRecordVolume();
                    LogUtil.i("BRTC-StreamObserver", "onSendFirstLocalAudioFrame, current capture volume: " + volume);
                    Logging.report(Logging.Severity.LS_INFO, "VloudRTC", " first local audio frame sent, current capture vol:" + volume);
                    getEventHandler().onSendFirstLocalAudioFrame();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        private void avTrackChanged(VloudStream stream, MEDIATRACK_EVENT_TYPE event) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processAVTrackChanged(ss, event));
            } else {
                LogUtil.w("BRTC-Impl", "Proocess avTrackChanged but handler is null");
            }
        }

        // Re-applies the stored mute flag to a newly added or removed track, so a track that
        // reappears keeps the user's mute choice. For remote users it then announces availability
        // as has-medium and enabled, with sub streams reporting video only. Local tracks are only
        // toggled, and unknown or replaced remote streams are ignored.
        private void processAVTrackChanged(StreamStatus vs, MEDIATRACK_EVENT_TYPE event) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            String streamId = vs.getStreamId();

            if (!inRoom || userId.isEmpty()) {
                return;
            }

            boolean isMySelf = userId.equals(localUserId);
            boolean isScreenShare = vs.isScreenShare();

            if (isMySelf) {
                if (localStreams == null) {
                    LogUtil.w("BRTC-Impl", "localStreams is null");
                    return;
                }
            }

            BRTCDef.BRTCVideoStreamType type = isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

            // 查找流对象
            BRTCVloudStream streamObject;
            if (isMySelf) {
                streamObject = localStreams.getBRTCVloudStreamByVloudStream(vs.getStream());
            } else {
                streamObject = getStreamInfoByStreamType(userId, type);
            }

            if (streamObject == null) {
                LogUtil.w("BRTC-StreamObserver", "Try to process (" + streamId + ") video/audio track changed but stream object is null");
                return;
            }


            if (!isMySelf) {
                BRTCVloudStreamWrapper ps = remoteUsers.get(userId);
                if (ps == null) {
                    return; // no stream to operate
                }

                if (!ps.isStreamExist(streamId, type)) {
                    LogUtil.w("BRTC-Impl", "processAVTrackChanged, user: " + userId + ", stream: " + streamId + " not exist");
                    return;
                }
            }

            boolean isMuteVideo = streamObject.isMutedVideo();
            boolean isMuteAudio = streamObject.isMutedAudio();

            // 处理视频事件
            if (MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_ADDED == event
                    || MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_REMOVED == event) {
                boolean added = MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_ADDED == event;
                LogUtil.i("BRTC-StreamObserver", (isMySelf ? "local" : (userId + ", " + streamId)) + " video track changed to " + (added ? "added" : "removed")
                        + ", mute:" + isMuteVideo + ", sourceEnabled:" + vs.isVideoEnable());

                // 启用或者禁止视频
                try {
                    if (!isMySelf && isAutoRecvMode()) {
                        vs.getStream().enableVideoTrack(!isMuteVideo);
                    } else {
                        vs.getStream().enableVideo(!isMuteVideo);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // 通知视频状态改变
                if (!isMySelf) {
                    boolean isVideoEnable = vs.hasVideo() && vs.isVideoEnable();
                    LogUtil.i("BRTC-StreamObserver", userId + ", " + streamId + ", src.has.v:" + vs.hasVideo() + ", src.v.enable:" + vs.isVideoEnable());
                    if (isScreenShare) {
                        streamObject.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
                    } else {
                        streamObject.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                    }
                }
            }

            // 处理音频事件
            if (MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_ADDED == event
                    || MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_REMOVED == event) {
                boolean added = MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_ADDED == event;
                LogUtil.i("BRTC-StreamObserver", (isMySelf ? "local" : (userId + ", " + streamId)) + " audio track changed to " + (added ? "added" : "removed")
                        + ", mute:" + isMuteAudio + ", sourceEnabled:" + vs.isAudioEnable());
                // 启用或者禁止音频
                try {
                    if (!isMySelf && isAutoRecvMode()) {
                        vs.getStream().enableAudioTrack(!isMuteAudio);
                    } else {
                        vs.getStream().enableAudio(!isMuteAudio);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                if (!isMySelf && !isScreenShare) {
                    boolean isAudioEnable = vs.hasAudio() && vs.isAudioEnable();
                    LogUtil.i("BRTC-StreamObserver", "src.has.a: " + vs.hasAudio() + ", src.a.enable: " + vs.isAudioEnable());
                    streamObject.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
                }

            }
        }

        // Only remote streams are announced; a local change is logged and ignored.
        private void processStreamAVStateChange(StreamStatus vs, boolean isAudioEnable, boolean isVideoEnable) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            boolean isScreenShare = vs.isScreenShare();

            if (!inRoom || userId.isEmpty()) {
                return;
            }

            try {
                LogUtil.i("BRTC-StreamObserver", userId + "StreamUpdate, src.has.a:" + vs.hasAudio() + ", src.a.enable:" + isAudioEnable
                        + ", src.has.v:" + vs.hasVideo() + ", src.v.enable:" + isVideoEnable);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            if (userId.equals(localUserId)) {
                return;
            }

            BRTCVloudStream streamObject = getStreamInfoByStreamType(userId, isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
            if (streamObject == null) {
                LogUtil.w("BRTC-Impl", "Receive stream av state change but not found its info");
                return;
            }

            if (isScreenShare) {
                streamObject.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
            } else {
                streamObject.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                streamObject.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
            }
        }

        // Connection states other than the five mapped ones stay INITED. CONNECTING marks the
        // stream as subscribed and CLOSED clears the mark, which keeps the subscribe-on-unmute
        // logic in step with native connections.
        private void processStreamConnectionChange(StreamStatus vs, VloudStreamImp.ConnectionState state) {
            checkIsOnJavaWorkThread();
            if (!inRoom || vs.getUserId() == null) {
                return;
            }

            InternalConstant.BRTCStreamState s = InternalConstant.BRTCStreamState.INITED;
            switch (state) {
                case CONNECTING:
                    s = InternalConstant.BRTCStreamState.CONNECTING;
                    break;
                case CONNECTED:
                    s = InternalConstant.BRTCStreamState.CONNECTED;
                    break;
                case FAILED:
                    s = InternalConstant.BRTCStreamState.FAILED;
                    break;
                case DISCONNECTED:
                    s = InternalConstant.BRTCStreamState.DISCONNECTED;
                    break;
                case CLOSED:
                    s = InternalConstant.BRTCStreamState.CLOSED;
                    break;
            }

            LogUtil.i("BRTC-StreamObserver", vs.getUserId() + ", " + vs.getStreamId() + " connection state changed to: " + state);
            String userId = vs.getUserId();
            // 查找流对象
            BRTCVloudStream streamObject = getStreamInfoByStreamType(userId, vs.isScreenShare() ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

            if (streamObject != null) {
                streamObject.setStreamState(s);
                // 标记状态
                if (s == InternalConstant.BRTCStreamState.CONNECTING) {
                    streamObject.setSendSubscribe(true);
                } else if (s == InternalConstant.BRTCStreamState.CLOSED) {
                    streamObject.setSendSubscribe(false);
                }
            }
        }

        /**
         * 统计音量，按间隔执行回调
         * @param vs 流对象
         * @param vloudStatsReport 音量统计数据
         */
        private void processStreamAudioReport(StreamStatus vs, VloudStatsReport vloudStatsReport) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            // Levels are scaled to 0 to 100 with rounding; for example 0.456 gives 46.1, stored as
            // 46.
            uidToVolumeState.put(userId, (int) (vloudStatsReport.audioLevel * 100.0 + 0.5)); // 四舍五入

            long now = System.currentTimeMillis();
            // Every report updates the map, but an emission happens at most once per interval and
            // carries the latest value of every user seen, with the maximum level alongside; an
            // empty map reports 0.
            if (now - reportVolumeTs < audioVolumeIntervalMs) {
                return;
            }

            // 需要执行输出
            reportVolumeTs = now;

            int maxAudioLevel = 0;
            ArrayList<BRTCDef.BRTCVolumeInfo> infoList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : uidToVolumeState.entrySet()) {
                if (maxAudioLevel < entry.getValue()) {
                    maxAudioLevel = entry.getValue();
                }
                BRTCDef.BRTCVolumeInfo info = new BRTCDef.BRTCVolumeInfo(entry.getKey(), entry.getValue());
                infoList.add(info);
            }

            getEventHandler().onUserVoiceVolume(infoList, maxAudioLevel);
        }
    };

    /**
     * 相机事件
     */
    private final CameraCaptureWrapper.CameraDeviceEventListener cameraDeviceEventListener = new CameraCaptureWrapper.CameraDeviceEventListener() {
        // 相机被关闭
        @Override
        public void onCameraClosed() {
            LogUtil.w("BRTC-Impl", "Camera closed");
        }

        @Override
        public void onCameraDisconnected() {
            LogUtil.w("BRTC-Impl", "Camera disconnected");
            // A disconnect is reported only; no recovery is scheduled.
            reportError(-1325);
        }

        @Override
        public void onCameraError(String s) {
            LogUtil.e("BRTC-Impl", "Camera error: " + s);
            if (handler != null) {
                // Recovery is scheduled 2000 ms later and the error is reported at once. Repeated
                // errors each schedule a retry, but the counter caps them at 10 until a frame
                // arrives.
                handler.postDelayed(() -> retryAfterCameraError(), CAMERA_EXCEPTION_RETRY_TIME_INTERVAL);
            }
            reportError(-1301, s);
        }

        @Override
        public void onCameraFreezed(String s) {
            LogUtil.w("BRTC-Impl", "Camera frozen:" + s);
            if (handler != null) {
                // Freezes use their own counter and additionally need localStreams, so no retry
                // happens after leaving the room.
                handler.postDelayed(() -> retryAfterCameraFreeze(), CAMERA_EXCEPTION_RETRY_TIME_INTERVAL);
            }
            getEventHandler().onError(-1324, s, null);
        }

        @Override
        public void onCameraSwitchDone(boolean b) {
            if (handler != null) {
                // The mirror is re-applied after the switch, on the worker, so the view matches
                // the new camera's facing.
                handler.post(() -> reapplyMirrorMode());
            }
        }

        @Override
        public void onCameraSwitchError(String s) {
            LogUtil.e("BRTC-Impl", "Camera switch error: " + s);
            reportError(-1316, s);
        }

        @Override
        public void onFirstFrameAvailable() {
            LogUtil.i("BRTC-Impl", "The first camera frame available");
            // A real frame proves the camera recovered, so both retry budgets start over.
            cameraErrorRecoveryCount = 0;
            cameraFreezedRetryCount = 0;
        }

        private void retryAfterCameraError() {
            if (cameraErrorRecoveryCount < CAMERA_EXCEPTION_RETRY_COUNT) {
                cameraErrorRecoveryCount++;
                resetPreview();
            }
        }

        private void retryAfterCameraFreeze() {
            if (cameraFreezedRetryCount < CAMERA_EXCEPTION_RETRY_COUNT && localStreams != null) {
                cameraFreezedRetryCount++;
                resetPreview();
            }
        }

        private void reapplyMirrorMode() {
            if (localStreams != null)
                localStreams.getMainBRTCVloudStream().setMirrorMode(localStreams.getMainBRTCVloudStream().getMirrorMode(), true);
        }
    };

	/**
	 * Snapshot of a stream's identity and media flags taken when a callback fires. Worker tasks
	 * read these values instead of the live stream, whose state may have changed by the time they
	 * run.
	 */
	public class StreamStatus {
		private String roomId;
		private String streamId;
		private String userId;
		private boolean isAudioEnable;
		private boolean isVideoEnable;
		private String bridgeUrl;
		private VloudStream stream;
		private boolean isLocal;
		private boolean hasAudio;
		private boolean hasVideo;
		private boolean isScreenShare;
		private Map<String, String> relationalMap;
		private VloudStreamConfig config;

		/**
		 * Every field is read once, here, on the callback thread. The live stream is kept only for
		 * calls that must reach the native object.
		 */
		public StreamStatus(VloudStream stream) {
			this.stream = stream;
			roomId = stream.getRoomId();
			streamId = stream.getStreamId();
			userId = stream.getUserId();
			isAudioEnable = stream.isAudioEnable();
			isVideoEnable = stream.isVideoEnable();
			isLocal = stream.isLocal();
			hasAudio = stream.hasAudio();
			hasVideo = stream.hasVideo();
			isScreenShare = stream.isScreenShare();
		}

		public String getBridgeUrl() {
			return bridgeUrl;
		}

		public Map<String, String> getRelationalMap() {
			return relationalMap;
		}

		public String getRoomId() {
			return roomId;
		}

		public VloudStream getStream() {
			return stream;
		}

		public String getStreamId() {
			return streamId;
		}

		public String getUserId() {
			return userId;
		}

		public boolean hasAudio() {
			return hasAudio;
		}

		public boolean hasVideo() {
			return hasVideo;
		}

		public boolean isAudioEnable() {
			return isAudioEnable;
		}

		public boolean isLocal() {
			return isLocal;
		}

		public boolean isScreenShare() {
			return isScreenShare;
		}

		public boolean isVideoEnable() {
			return isVideoEnable;
		}
	}
}
