// Stand-in for the RTC engine's stream (org.jaltavia.webrtc.sdk): a local publication or a subscriber's copy of one.
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;
import com.baijiayun.VideoCapturer;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;

public interface VloudStream {
    enum EncMirrorMode { NO_MIRROR, HORIZON_MIRROR, VERTICAL_MIRROR, HORIZON_VERTICAL_MIRROR }

    enum EncRotationMode { KVIDEOROTATION_0, KVIDEOROTATION_90, KVIDEOROTATION_180, KVIDEOROTATION_270 }

    /** Receives the size of each video frame a stream shows or captures. */
    interface VideoSink {
        void onFrame(int width, int height);
    }

    interface SnapshotCallback {
        void onSnapshot(Bitmap bitmap);
    }

    static VloudStream create(VloudStreamConfig config, String userId, String roomId) {
        return new VloudStreamImp(config, userId, roomId);
    }

    String getUserId();

    String getStreamId();

    String getRoomId();

    boolean isLocal();

    boolean isScreenShare();

    boolean hasAudio();

    boolean hasVideo();

    boolean isAudioEnable();

    boolean isVideoEnable();

    VloudStreamConfig getConfig();

    void registerObserver(VloudStreamObserver observer);

    void registerDefaultObserver();

    void unregisterObserver();

    void enableAudio(boolean enable);

    void enableVideo(boolean enable);

    void enableAudioTrack(boolean enable);

    void enableVideoTrack(boolean enable);

    void setVideoCapture(VideoCapturer capturer, int orientationMode);

    void setLocalVideoFrameListener(VideoSink listener);

    void setVideoMuteImage(Bitmap image, int fps);

    void setVideoEncoderRotation(EncRotationMode mode);

    void setVideoEncoderMirror(EncMirrorMode mode);

    void addImageLogo(String id, Bitmap logo, int x, int y, double scale);

    void removeLogo(String id);

    void addRender(VideoSink render);

    void removeRender(VideoSink render);

    void preview();

    void unPreview();

    void publish();

    void unPublish();

    void unPublish(boolean stopCapture);

    void subscribe();

    void unSubscribe();

    void toggleVideoStream(int index);

    void startLocalAudio(int quality);

    void setRecordVolume(int volume);

    int getRecordVolume();

    void setVolume(double volume);

    void startReportStatus();

    void stopReportStatus();

    void startGetAudioLevel(int intervalMs);

    void stopGetAudioLevel();

    void sendSEIMsg(byte[] data, int repeatCount);

    void takeSnapshot(SnapshotCallback callback);

    void release();

    void dispose();
}
