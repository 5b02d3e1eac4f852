package org.jaltavia.sdk.adapter.vloudcore;
import android.os.Handler;
import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.adapter.utils.Utils;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudMusicParam;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.stats.VloudStatsReport;

public class VloudRTC extends ABRTC {

  private VloudClient client;

  /**
   * Guards every read and write of statistics.
   */
  private final Object statisticsLock = new Object();
  private final BRTCStatistics statistics;

  private BRTCSendAudioConfig audioConfig = new BRTCSendAudioConfig();

  private LocalStreamWrapper localStreams;

  private CameraCaptureWrapper cameraCaptureWrapper;

  private DisplayOrientationDetector orientationEventListener;

  private BRTCScreenCapture screenCapture;

  /**
   * Global remote mute flags, ORed with each per-user mute request.
   */
  private boolean isAudioAllMute;
  private boolean isVideoAllMute;

  private void startPlayMusic2(VloudMusicParam musicparam) {
    client.StartPlayMusic(musicparam);
  }

  private void stopPlayMusic2(int musicId) {
    client.StopPlayMusic(musicId);
  }

  private void pausePlayMusic2(int musicId) {
    client.PausePlayMusic(musicId);
  }

  private void resumePlayMusic2(int musicId) {
    client.ResumePlayMusic(musicId);
  }

  /**
   * While isVideoAllMute is set, a per-user unmute has no effect.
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
   * Sub streams are always subscribed. A main stream is subscribed here only in manual receive
   * mode, and only when it has audio or video unmuted.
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

    if (isSubStream || brtcStreamManulSub) {
      LogUtil.i("BRTC-Impl", " " + userId);
      if (!isSubStream) {
        // Only a main stream takes the requested type; a sub stream keeps its own.
        brtcVloudStream.setStreamType(BRTCDef.BRTCVideoStreamType.fromInt(streamType));
      }
      subscribe(brtcVloudStream);
    }

    Logging.report(
        Logging.Severity.LS_INFO,
        "VloudRTC",
        "startRemoteView, " + userId + ", " + brtcVloudStream.getStreamId()
    );

    // Video muted earlier by stopRemoteRendering in auto receive mode is unmuted so the canvas
    // gets frames.
    if (brtcVloudStream.isMutedVideo()) {
      muteRemoteVideoStreamInternal(brtcVloudStream, false);
    }

    BRTCAdaptCanvas vloudCanvas = (BRTCAdaptCanvas) canvas;
    brtcVloudStream.renderCanvas(vloudCanvas.getCanvas(), new FirstRenderListener(new RenderCallback() {
      @Override
      public void onFrameSize(int width, int height, BRTCAdaptCanvas adpatCanvas) {
        getEventHandler()
            .onFirstVideoFrame(userId, streamType, width, height);
      }
    }, vloudCanvas));
  }

  /**
   * Old canvases are cleared before the index switch so no view keeps the previous stream.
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
        // The type is read when the first frame arrives, so it reports the stream type after the
        // switch.
        getEventHandler().onFirstVideoFrame(userId, brtcVloudStream.getStreamType().ordinal(), width, height);
      }
    }, vloudCanvas));

  }

  /**
   * The remaining canvas count is only logged. A stream with no canvases left stays subscribed.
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
   * enable means mute: true marks the video muted and disables the track. Unmuting without video
   * permission is refused with error -1314.
   */
  private void muteLocalVideo2(boolean enable) {

    if (!enable && !hasVideoPurview()) {
      reportError(-1314);
      return;
    }

    if (localStreams != null) {
      BRTCStream brtcStream = localStreams.getBRTCStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

      if (brtcStream != null) {
        if (brtcStream.isMuteAudio()) { // 如果已经muteAudio
          if (enable != brtcStream.isMuteVideo()) { // 若要设置的enable和之前的不一样
            // Publishing changes only when audio is already muted and the video mute state
            // changes. Muting video then passes false.
            togglePublishStream(!enable);
          }
        }
        brtcStream.setMuteVideo(enable);
      } else {
        LogUtil.i("BRTC-Impl", "muteLocalVideo BRTCStream is null!!!");
      }

      VloudStream localStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
      if (localStream != null) {
        // A failure to toggle the track is swallowed, after the mute flag has already been
        // updated.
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
   * A null config is stored as given; only the log line is skipped.
   */
  private void setAudioEncoderConfig(BRTCSendAudioConfig audioConfig) {
    this.audioConfig = audioConfig;

    if (this.audioConfig != null) {
      LogUtil.i("BRTC-Impl", "Set audio encoder config: " + this.audioConfig);
    }
  }

  private void setLocalRenderMode2(BRTCDef.BRTCVideoFillMode renderMode) {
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
   * Needs a prepared local main stream. The camera is switched only when the requested facing
   * differs from the current one.
   */
  private void startLocalPreview2(boolean frontCamera, BRTCVloudStream finalLocalMainStream,
      BRTCVideoView localView) {

    boolean localStreamPrepared = prepareLocalStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
    if (!localStreamPrepared) {
      LogUtil.e("BRTC-Impl", "Failed to create local stream, cannot start preview");
      return;
    }
    CameraCaptureWrapper.CameraFacing cameraFacing =
        frontCamera ? CameraCaptureWrapper.CameraFacing.FRONT : CameraCaptureWrapper.CameraFacing.BACK;

    if (cameraCaptureWrapper != null && cameraFacing != cameraCaptureWrapper.getCameraFacing()) {
      cameraCaptureWrapper.setCameraFacing(cameraFacing);
      cameraCaptureWrapper.switchCamera();
    }

    // A preview failure is swallowed, and the canvas is still attached.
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
   * setupCanvas runs at once on the calling thread, and rendering is posted to the handler.
   * handler is copied first so the null check and post use the same instance. With no handler the
   * canvas is set up but nothing renders.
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
   * Expects localStreams to be set; there is no null check.
   */
  private void addLocalCanvas(BRTCVideoView canvas) {
    int remainingCanvas = localStreams.getMainBRTCVloudStream().addRenderCanvas(
        ((BRTCAdaptCanvas) canvas).getCanvas()
    );

    LogUtil.i("BRTC-Impl", "After adding local preview canvas, current canvas count: " + remainingCanvas);
  }

  private void setupLocalPreview(final BRTCVideoView canvas, final BRTCVloudStream finalLocalMainStream,
      final boolean frontCamera) {
    // Local canvases are keyed with a "local_" prefix so they are kept apart from remote ones with
    // the same user id.
    setupCanvas(canvas, "local_" + finalLocalMainStream.getUserId(), true);

    Handler handler = this.handler;
    if (handler == null) {
      return;
    }
    handler.post(() -> startLocalPreview2(frontCamera, finalLocalMainStream, canvas));
  }

  private void stopLocalAudioCapture() {
    client.stopLocalAudio();
  }

  /**
   * Only the local main stream's capture volume is changed; without it the call does nothing.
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
   * Audio is tracked on the main stream, so the mute always targets the Big type. While
   * isAudioAllMute is set, a per-user unmute has no effect.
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
   * Volume is passed as a double. An unknown user or a stream without a VloudStream is ignored.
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
   * Tears down a remote view differently by mode. A sub stream is always unsubscribed. In auto
   * receive mode the main stream only has its video muted. In manual mode it is unsubscribed only
   * when no audio remains, so remote audio keeps playing. Canvases are cleared in every case.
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
    int brtcSubStreamTypeInt = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub.getValue();
    if (streamType == brtcSubStreamTypeInt) {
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
        if (!brtcVloudStream.hasAudio() || brtcVloudStream.isMutedAudio() || !vStream.hasAudio()) {
          unsubscribe(brtcVloudStream);
        }
      }
    }
    brtcVloudStream.clearAllCanvas();
  }

  /**
   * SEI data goes only on the local main stream and is dropped when there is none.
   */
  private void sendSeiMessage(byte[] data, int repeatCount) {

    if (localStreams != null) {
      BRTCDef.BRTCVideoStreamType streamType = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
      VloudStream stream = localStreams.getVloudStream(streamType);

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
   * Maps the requested rotation to an encoder rotation. It depends on the system auto-rotate
   * setting, the display rotation and the camera facing. With auto-rotate on, 90 and 270 both
   * become 0. For 180 with auto-rotate on, the front camera at display rotation 0 gives 270 and
   * the back camera gives 90. With auto-rotate off, display rotation 1 gives 90 for the front
   * camera and 270 for the back; any other display rotation keeps 180.
   */
  private void checkEncRotation(final BRTCDef.BRTCVideoRotation videoRotation) {
    // Nothing is applied until a local main stream exists.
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

    // degree is always 0, 90, 180 or 270 here, so the default only satisfies the compiler.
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
   * Feeds one stats report into the shared statistics. Reports without a stream, with a null
   * bundle or with an empty user id are dropped.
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
      // Bitrate counts as 0 while the track is disabled, even if the report still carries upload
      // figures.
      localStatistics.audioBitrate = streamStatus.isAudioEnable() ? (int) bundle.bitrate.audioUpload : 0;
      localStatistics.videoBitrate = streamStatus.isVideoEnable() ? (int) bundle.bitrate.videoUpload : 0;
      // The sample rate is a fixed 48000, not read from the report.
      localStatistics.audioSampleRate = 48000;
      localStatistics.frameRate = bundle.framerate;
      localStatistics.height = bundle.resolution.height;
      localStatistics.width = bundle.resolution.width;
      BRTCDef.BRTCVideoStreamType streamType =
          isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
      localStatistics.streamType = streamType.getValue();
      // statistics is shared with other threads. Every write to it, including adding to the
      // arrays, must hold statisticsLock.
      synchronized (statisticsLock) {

        // The totals are overwritten with the latest report, not accumulated. Only the per-stream
        // arrays grow.
        statistics.sendBytes = bundle.statsStatistics.getAudioBytesSent() +
            bundle.statsStatistics.getVideoBytesSent();
        // Only the first transport entry's rtt is reported
        if (bundle.transport_new != null) {
          statistics.rtt = (int) bundle.transport_new[0].rtt;
        }

        // Loss is the sum of the audio and video figures. For example, 3 and 5 give 8.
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
        statistics.receiveBytes = bundle.statsStatistics.getAudioBytesReceived() +
            bundle.statsStatistics.getVideoBytesReceived();
        statistics.downLoss = (int) (bundle.packetLoss.audioDownload + bundle.packetLoss.videoDownload);
        statistics.remoteArray.add(remoteStatistics);
      }
    }
  }


}
