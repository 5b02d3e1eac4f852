// Stand-in for the WebRTC fork's VideoCapturer (com.baijiayun): tells its observer when capture starts and stops, no frames.
package com.baijiayun;

public abstract class VideoCapturer {
    public interface CapturerObserver {
        void onCapturerStarted(boolean success);

        void onCapturerStopped();
    }

    private CapturerObserver observer;
    private boolean capturing;

    public synchronized void initialize(CapturerObserver observer) {
        this.observer = observer;
    }

    /**
     * Width, height and frame rate are ignored; WebRTC's capturers open the camera or screen at
     * the requested format.
     */
    public synchronized void startCapture(int width, int height, int framerate) {
        if (!capturing) {
            capturing = true;
            onStarted();
            if (observer != null) observer.onCapturerStarted(true);
        }
    }

    public synchronized void stopCapture() {
        if (capturing) {
            capturing = false;
            onStopped();
            if (observer != null) observer.onCapturerStopped();
        }
    }

    public void dispose() {
        stopCapture();
    }

    public synchronized boolean isCapturing() {
        return capturing;
    }

    protected void onStarted() {
    }

    protected void onStopped() {
    }
}
