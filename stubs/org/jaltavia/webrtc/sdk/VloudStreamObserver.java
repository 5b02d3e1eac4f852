// Stand-in for the RTC engine's stream observer (org.jaltavia.webrtc.sdk).
package org.jaltavia.webrtc.sdk;

import org.jaltavia.webrtc.sdk.stats.VloudStatsReport;

public interface VloudStreamObserver {
    void onVideoTrackAdded(VloudStream stream);

    void onAudioTrackAdded(VloudStream stream);

    void onVideoTrackRemoved(VloudStream stream);

    void onAudioTrackRemoved(VloudStream stream);

    void onStreamFailed(VloudStream stream, int errorCode, String msg);

    void onStreamReport(VloudStream stream, VloudStatsReport report);

    void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState state);

    void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState state);

    void onStreamAVStateChange(VloudStream stream, boolean isAudio, boolean isVideo);

    void onStreamAudioReport(VloudStream stream, VloudStatsReport report);

    void onSendFirstLocalVideoFrame();

    void onSendFirstLocalAudioFrame();

    void onFirstVideoFrame(VloudStream stream, long identifier, int width, int height);

    void onFirstAudioFrame(VloudStream stream, long identifier);

    void onRecvSEIMsg(VloudStream stream, byte[] buf);
}
