package org.jaltavia.sdk.adapter.vloudcore;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import androidx.annotation.RequiresApi;
import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;
import java.util.Map;
import java.util.UUID;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.adapter.MainThreadProxyEventHandler;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.utils.LogConverter;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudMusicObserver;
import org.jaltavia.webrtc.sdk.VloudMusicParam;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;

/**
 * Adapter that drives a VloudClient. Most setters post their work to the worker handler and
 * silently do nothing once that handler is null. View setup instead goes through mainHandler.
 */
public class VloudRTC extends ABRTC {
	private VloudClient client;
	private LocalStreamWrapper localStreams;
	private CameraCaptureWrapper cameraCaptureWrapper;
	private BRTCScreenCapture screenCapture;
	private BRTCSendVideoConfig videoConfig = new BRTCSendVideoConfig();
	private BRTCSendVideoConfig screenConfig = new BRTCSendVideoConfig();
	private final BRTCVideoFrameListener videoFrameListener = new BRTCVideoFrameListener();
	private MainThreadProxyEventHandler eventHandler;

	private BRTCDef.BRTCRoleType roleType = BRTCDef.BRTCRoleType.BRTCRoleAnchor;
	private BRTCDef.BRTCVideoQosPreference brtcVideoQosPreference = BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth;
	private BRTCDef.BRTCAudioQuality audioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;

	private BRTCDef.BRTCVideoRotation videoEncoderRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
	private BRTCDef.BRTCGSensorMode gravitySensorMode = BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE;
	private DisplayOrientationDetector orientationEventListener;

	/**
	 * 是否在推流上设置水印
	 */
	private boolean isSetWatermarked;

	public enum MEDIATRACK_EVENT_TYPE {
		VIDEO_TRACK_ADDED, VIDEO_TRACK_REMOVED, AUDIO_TRACK_ADDED, AUDIO_TRACK_REMOVED
	};

	@Override
	public void setGSensorMode(BRTCDef.BRTCGSensorMode mode) {
		// Gravity sensor mode cannot change while screen sharing is active; the previous mode
		// stays in effect.
		if (screenCapture.isEnabled()){
			LogUtil.w("BRTC-Impl", "Not allowed to set gravity sensor mode for screen sharing");
			return;
		}
		gravitySensorMode = mode;
	}

	@Override
	public void setListener(BRTCListener listener) {
		// Listener callbacks are wrapped so they are delivered on mainHandler. The screen capture,
		// if it already exists, is given the new wrapper too.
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
		handler.post(() -> setLocalRenderMode2(fillMode));
	}

	// 本地视频预处理
	@Override
	public int setLocalVideoProcessListener(int pixelFormat, int bufferType, BRTCListener.BRTCVideoFrameListener listener) {
		// A null listener still replaces the current one, which clears frame processing, but the
		// call then reports -1.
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
		handler.post(() -> setRemoteRenderMode2(userId, fillMode));
	}

	@Override
	public int setRemoteVideoStreamType(String userId, int streamIndex) {
		if (handler == null) {
			return -1;
		}
		handler.post(() -> switchRemoteStreamIndex(userId, streamIndex));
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
		switch (systemVolumeType) {
			// Auto is handled the same as VOIP.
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
		// Only the very same config instance is skipped; an equal but distinct object is still
		// applied.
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
		// Ignored while the gravity sensor is on, and then not even remembered. With the sensor
		// off, the value is stored before the handler check, so it is kept even if nothing is
		// posted.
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
		LogUtil.i("BRTC-Impl", "setWatermark: streamType: " + streamIndex + ", x: " + xOffset + ", y: " + yOffset + ", width: " + width);
		if (localStreams == null) {
			return;
		}
		VloudStream stream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
		if (stream != null) {
			if (datas == null) {
				// Removing when no watermark is set is a no-op, so removeLogo is never called
				// twice in a row from here.
				if (!isSetWatermarked) {
					return;
				}
				stream.removeLogo(stream.getUserId());
				isSetWatermarked = false;
			} else {
				datas = rotateBitmap(datas);
				// Horizontal position comes from yOffset and vertical from xOffset, measured on
				// the rotated bitmap. For example, a 640x360 config with xOffset 0.1, yOffset 0.2
				// and a 100 px wide bitmap gives x = 640*0.8-100 = 412 and y = 360*0.1 = 36.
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
		if (mainHandler == null) {
			return;
		}
		// The permission check runs on the main thread. Quality is stored before the start task is
		// queued, so the worker reads the new value.
		mainHandler.post(() -> checkMicPhonePermission());
		audioQuality = quality;
		handler.post(() -> startLocalAudioInternal());
	}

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
		// The string "null" as stream id marks that no local main stream exists yet. A big stream
		// with a random UUID id is created first.
		if (mainStream.getStreamId().equals("null")) {
			localStreams.addStream(UUID.randomUUID().toString(), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
			mainStream = localStreams.getMainBRTCVloudStream();
		}
		// The same canvas added twice would render the preview twice, so a repeat call is
		// rejected.
		if (mainStream.findCanvas(((BRTCAdaptCanvas) view).getCanvas()) != null) {
			LogUtil.w("BRTC-Impl", "Already set preview video view(" + view + ")");
			return;
		}
		// Orientation tracking is needed for camera preview; screen capture turns it off again.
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
		if (client != null && handler != null) {
			handler.post(() -> startPlayMusic2(musicParam));
		}
		// Always true, whether or not the task was queued, because client or handler may be null.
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
		// A null config keeps the previous screen config.
		if (config != null) {
			screenConfig = config;
		}
		View floatingView = shareConfig.floatingView;
		if (floatingView != null) {
			screenCapture.showFloatingWindow(floatingView);
		}
		BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE code = screenCapture.start();
		// Only an unsupported OS version is reported, as error -1309. Other start failures return
		// without any callback.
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
			handler.post(() -> stopPlayMusic2(id));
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
		handler.post(() -> switchCameraFacing());
	}

	public int switchCamera(boolean isFrontCamera) {
		// Returns 0 when the camera already faces the requested way, 1 when a switch has been
		// queued.
		if (isFrontCamera() == isFrontCamera) {
			LogUtil.w("BRTC-Impl", "Want to switch camera facing but current facing is already is it");
			return 0;
		}
		switchCamera();
		return 1;
	}

	@Override
	public void switchRole(BRTCDef.BRTCRoleType role) {
		// Switching to the current role does nothing and sends no onSwitchRole callback.
		if (role == roleType) {
			return;
		}
		LogUtil.i("BRTC-Impl", "switchRole: " + role);
		roleType = role;
		// Becoming audience mutes local audio and video. Becoming anchor again does not unmute
		// them.
		if (role == BRTCDef.BRTCRoleType.BRTCRoleAudience) {
			muteLocalAudio(true);
			muteLocalVideo(true);
		}
		if (eventHandler != null) {
			// Success is always reported with code 0 and an empty message, since the role change
			// here is local only.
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
		getEventHandler().onError(code, message, null);
	}

	@Override
	public void muteRemoteVideoStream(String userId, int streamIndex, boolean mute) {
		muteRemoteVideoStreamByType(streamIndex, userId, mute);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void leaveRoom() {
		// A leave requested by the app counts as an ACTIVE exit.
		leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.ACTIVE);
	}

	/**
	 * Snapshot of a VloudStream's state taken at construction. Later changes to the stream are not
	 * reflected, except through getStream().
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
