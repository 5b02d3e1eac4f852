package org.jaltavia.sdk.adapter.vloudcore;
import android.graphics.Bitmap;
import android.util.Log;
import com.baijiayun.Logging;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.VideoCapturer;
import com.baijiayun.utils.LogUtil;
import compat.MinApi;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.BRTCInternalParams;
import org.jaltavia.sdk.adapter.utils.Utils;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.VloudStreamObserver;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VloudRTC extends ABRTC {
	private final static String TAG = "BRTC-Impl";

	private VloudClient client;

	private JoinConfig config;

	private LocalStreamWrapper localStreams;

	private final Map<String, BRTCVloudStreamWrapper> remoteUsers = new ConcurrentHashMap<>();

	private VloudStreamObserver streamObserver;

	private CameraCaptureWrapper cameraCaptureWrapper;

	private boolean enableAudioVolume = false;

	private BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig();

	private BRTCSendVideoConfig screenConfig = new BRTCSendVideoConfig();

	private BRTCSendAudioConfig audioConfig = new BRTCSendAudioConfig();

	private BRTCSendVideoConfig smallVideoConfig;

	private BRTCSendVideoConfig.VideoCodec chooseCodec = BRTCSendVideoConfig.VideoCodec.H264;

	private BRTCScreenCapture screenCapture;

	private ScreenCapturerAndroid screenCapturerAndroid;

	private final BRTCVideoFrameListener videoFrameListener = new BRTCVideoFrameListener();

	private String comments;

	private boolean inRoom;

	private boolean isVideoAllMute;

	private Bitmap mVideoBitmap;

	private int mVideoBitmapFps;

	private BRTCDef.BRTCRoleType roleType = BRTCDef.BRTCRoleType.BRTCRoleAnchor;

	private BRTCDef.BRTCAudioQuality audioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;

	private long roomEnterTime;

	private BRTCDef.BRTCVideoRotation videoEncoderRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;

	private BRTCDef.BRTCGSensorMode gravitySensorMode = BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE;

	private VloudStream.EncMirrorMode videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;

	private String cameraEnumType;

	private boolean cameraToTexture;

	/**
	 * Teardown order: each remote stream is unsubscribed before its native stream is disposed,
	 * local streams and the camera wrapper go next, and the global uninit runs last, after every
	 * stream is gone. The remote map ends empty and localStreams ends null.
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
	 * Applies only to the big stream. The mode is remembered only when that stream exists, so a
	 * call before the stream is created is lost.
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
	 * Statistics and the floating window are handled on the caller's thread. The room teardown is
	 * posted to the handler and never runs if the handler is null.
	 */
	@MinApi(api = 18)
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
	 * Reads the main stream first, then falls back to the sub stream. Gives 0 when there are no
	 * local streams, neither has a native stream, or the stream throws IllegalStateException.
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
				LogUtil.i(TAG, stream.getUserId() + " " + "enableAudio:" + (mute ? false : true));
				// In auto-receive mode, only the track is toggled; otherwise the stream's audio is
				// enabled or disabled. Muting never unsubscribes, but unmuting sends a subscribe
				// once if none was sent.
				if (isAutoRecvMode()) {
					stream.enableAudioTrack(mute ? false : true);
				} else {
					stream.enableAudio(mute ? false : true);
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
	 * The mute is posted to the handler and dropped when the handler is null.
	 */
	private void muteRemoteVideoStreamByType(int streamType, String uid, boolean mute) {
		LogUtil.i(TAG, "muteRemoteVideoStreamByType(" + streamType + "), uid:" + uid + ", mute:" + mute);
		if (handler == null) {
			return;
		}
		handler.post(() -> setRemoteVideoMuteState(uid, streamType, mute));
	}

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
				// Same split as the audio path: auto-receive mode toggles the track, other modes
				// toggle the stream's video.
				if (isAutoRecvMode()) {
					stream.enableVideoTrack(mute ? false : true);
				} else {
					stream.enableVideo(mute ? false : true);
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
	 * The new config is always stored. If a main stream already exists, it is torn down and
	 * recreated so createConfig picks up the new settings, then re-added and republished. Without
	 * a main stream, the config takes effect on the next prepareLocalStream.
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
	 * Rotation follows the gravity sensor only when its mode is not disabled.
	 */
	private void updateEncRotation(BRTCDef.BRTCVideoRotation videoRotation) {
		if (gravitySensorMode != BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
			checkEncRotation(videoRotation);
		}
	}

	/**
	 * Any rotation other than 90, 180 or 270 maps to 0.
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
	 * Returns true at once if the native stream already exists, only re-registering the observer.
	 * Otherwise it builds one from the capturer that matches the type: screen capturer for Sub,
	 * camera for anything else.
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

		// Camera permission is checked before any capturer is touched, even for screen share;
		// -1314 is reported on failure.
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

		// The stream id comes from the entry that joinRoomWithParams added under a random UUID.
		String streamId = localStreams.getBRTCVloudStreamByStreamType(streamType).getStreamId();
		BRTCSendVideoConfig vconfig;
		// 屏幕分享
		if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
			vconfig = screenConfig;
		} else {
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
		// If brtcVloudStream is null, hasAudio stays false and hasVideo stays true. Otherwise both
		// follow the entry's current mute flags, so a muted stream is created without that media.
		VloudStream vloudStream = VloudStream.create(createConfig(streamId, audioConfig, vconfig, smallVideoConfig, streamType, hasAudio, hasVideo), localUserId, roomId);
		vloudStream.registerObserver(streamObserver);
		vloudStream.setVideoCapture(capturer, vconfig.orientationMode.ordinal());
		vloudStream.setLocalVideoFrameListener(videoFrameListener);
		vloudStream.setVideoMuteImage(mVideoBitmap, mVideoBitmapFps);
		// Only the camera (big) stream carries microphone audio. The screen-share stream is
		// created without a mic permission check and never starts local audio.
		if (streamType != BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
			if (!CameraCaptureWrapper.hasMicPhonePermission(context)) {
				reportError(-1317);
				return false;
			}
			// Music quality turns off noise suppression and the high-pass filter in the shared
			// audioConfig. This must happen before audio starts, and it stays off for later
			// streams.
			if (audioQuality == BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic) {
				audioConfig.enableNs = false;
				audioConfig.enableHighpassFilter = false;
			}

			vloudStream.startLocalAudio(audioQuality.getValue());
			vloudStream.startGetAudioLevel(100);
		}

		brtcVloudStream.setVloudStream(vloudStream);
		// The stored rotation is passed only after the native stream is attached, so the new
		// stream is reachable through localStreams.
		setVideoEncoderRotation(videoEncoderRotation);
		ready = true;

		return localStreams.getVloudStream(streamType) != null ? ready : false;
	}

	/**
	 * Returns true when the script is one of the dump commands, even if nothing was done. Returns
	 * false so the caller can try other handling.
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
	 * param must actually be a BRTCInternalParams, or the cast throws. Null userId reports -3319
	 * and null token reports -2001; roomId is not checked.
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
		// A redundancy of 0 leaves the library's Opus setting untouched.
		if (params.audioRedundancy != 0) {
			VloudClient.setOpusEncodeRedundancy(params.audioRedundancy);
		}
		// 链接房间
		client.joinRoom(config, params.token);
		roomEnterTime = System.currentTimeMillis();
		// inRoom is set as soon as joinRoom is called, not when the server confirms the join.
		inRoom = true;
		localStreams.addStream(UUID.randomUUID().toString(), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
	}

	/**
	 * The image and fps are remembered only when the main native stream exists. prepareLocalStream
	 * reapplies them to each new stream.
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
	 * Returns false when there is no native stream of this type. When unpublishing, tracks are
	 * disabled and the observer dropped before unPublish, so no further callbacks reach this
	 * class.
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

		// Only the Sub entry is removed. The Big entry stays, so a recreated camera stream reuses
		// the same stream id.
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
	 * Restarts the camera preview by stopping and starting it again. Silently does nothing without
	 * a main native stream.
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
}
