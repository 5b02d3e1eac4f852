package org.jaltavia.sdk.adapter.vloudcore;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import com.baijiayun.ScreenCapturerAndroid;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.MainThreadProxyEventHandler;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientObserver;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.VloudStreamObserver;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;

public class VloudRTC extends ABRTC {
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
     * Each trial is written as Name/Value/ with a trailing slash, so several can be concatenated
     * into one field-trial string.
     */
    private static final String TRIAL_CONFIG_VIDEO_FLEXFEC = "WebRTC-FlexFEC-03/Enabled/";
    private static final String TRIAL_CONFIG_VIDEO_FLEXFEC_ADVERTISED = "WebRTC-FlexFEC-03-Advertised/Enabled/";

    // 最小上报时间间隔
    private static final int AUDIO_LEVEL_INTERVAL_MS = 100;
    // sdk状态上报的延迟
    private static final int STATISTICS_DELAY = 2000;

    private MainThreadProxyEventHandler eventHandler;
    private VloudClient client;

    /**
     * Concurrent map so entries can be read and changed from several threads without external
     * locking; it rejects null keys and values.
     */
    private final Map<String, BRTCVloudStreamWrapper> remoteUsers = new ConcurrentHashMap<>();

    private LocalStreamWrapper localStreams;

    /**
     * No initializer, so this starts null, unlike videoConfig and screenConfig below, which always
     * start as default instances.
     */
    private BRTCSendVideoConfig smallVideoConfig;
    private BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig();
    private BRTCSendVideoConfig screenConfig = new BRTCSendVideoConfig();

    private BRTCSendAudioConfig audioConfig = new BRTCSendAudioConfig();
    /**
     * Starts as H264 until another codec is chosen.
     */
    private BRTCSendVideoConfig.VideoCodec chooseCodec = BRTCSendVideoConfig.VideoCodec.H264;

    //是否开启native日志
    private boolean enableNativeLog;
    // native的日志等级设置
    private BRTCDef.BRTCLogLevel nativeLogLevel;

    private final BRTCVideoFrameListener videoFrameListener = new BRTCVideoFrameListener();

    /**
     * Role starts as anchor until changed.
     */
    private BRTCDef.BRTCRoleType roleType = BRTCDef.BRTCRoleType.BRTCRoleAnchor;

    private boolean isSetWatermarked = false;
    private boolean cameraToTexture;
    private CameraCaptureWrapper cameraCaptureWrapper;

    private VloudClientObserver clientObserver;
    private VloudStreamObserver streamObserver;
    private String cameraEnumType;
    private boolean enableAudioVolume;

    private int audioVolumeIntervalMs;

    private final CameraCaptureWrapper.CameraDeviceEventListener cameraDeviceEventListener;

    /**
     * Dedicated monitor object; being final, every thread synchronizes on the same instance.
     */
    private final Object statisticsLock = new Object();

    //录屏用的handler和线程
    private HandlerThread screenShareThread;
    private Handler screenShareHandler;
    private BRTCScreenCapture screenCapture;
    private final BRTCStatistics statistics;

    // 统计上报使用的handler和线程
    private Handler statisticsHandler;
    private HandlerThread statisticsThread;

    private JoinConfig config;

    private boolean isRoomErroring = false;

    private int cameraFreezedRetryCount = 0;
    private static final int CAMERA_EXCEPTION_RETRY_COUNT = 10;
    private int cameraErrorRecoveryCount = 0;

    /**
     * Written as 2 * 1000, the same value as STATISTICS_DELAY.
     */
    private static final int CAMERA_EXCEPTION_RETRY_TIME_INTERVAL = 2 * 1000;

    private BRTCDef.BRTCVideoQosPreference brtcVideoQosPreference = BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth;

    private String comments;

    private BRTCDef.BRTCAudioQuality audioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;

    private List<BRTCVideoView> oldCanvasList;
    private BRTCStream oldBRTCStream;

    private int mVideoBitmapFps;

    private Bitmap mVideoBitmap;

    private boolean isVideoAllMute = false;
    private boolean isAudioAllMute = false;

    private DisplayOrientationDetector orientationEventListener;

    private boolean inRoom;

    private boolean isSpeakerOn;

    // 编码画面的角度默认是0
    private BRTCDef.BRTCVideoRotation videoEncoderRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
    private BRTCDef.BRTCGSensorMode gravitySensorMode = BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE;
    // 发布画面的镜像模式
    private VloudStream.EncMirrorMode videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;

    // native日志标签黑名单
    private final String[] nativeTagBlacklist;

    /**
     * Final with no initializer, so each constructor must assign it exactly once; the same holds
     * for cameraDeviceEventListener and statistics.
     */
    private final Runnable statisticsProcess;
    private long statisticsProcessTimestamp;

    private boolean enableVideoColored;

    private boolean printStatsReport = false;

    /**
     * Final with no initializer, so the constructor must assign it; as a ConcurrentHashMap it also
     * rejects null keys and values.
     */
    private final ConcurrentHashMap<String, Integer> uidToVolumeState;
    private long reportVolumeTs;

    private long roomEnterTime;

    private ScreenCapturerAndroid screenCapturerAndroid;
}
