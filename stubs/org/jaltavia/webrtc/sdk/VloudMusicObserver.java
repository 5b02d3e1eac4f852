// Stand-in for the RTC engine's background music observer (org.jaltavia.webrtc.sdk).
package org.jaltavia.webrtc.sdk;

public interface VloudMusicObserver {
    void onStart(int id, int errCode);

    void onPlayProgress(int id, long curPtsMS, long durationMS);

    void onComplete(int id, int errCode);
}
