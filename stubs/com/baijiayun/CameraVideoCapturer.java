// Stand-in for the WebRTC fork's camera capturer (com.baijiayun): a phone's front and back camera, no frames.
package com.baijiayun;

import java.util.Arrays;
import java.util.List;

public class CameraVideoCapturer extends VideoCapturer {
    public interface CameraEventsHandler {
        void onCameraError(String error);

        void onCameraDisconnected();

        void onCameraFreezed(String error);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    private static final List<Size> SIZES = Arrays.asList(new Size(320, 240), new Size(640, 360), new Size(640, 480),
            new Size(960, 540), new Size(1280, 720), new Size(1920, 1080));

    private final String cameraApi;
    private final CameraEventsHandler events;
    private volatile boolean front;
    private boolean autoFocus = true;

    public CameraVideoCapturer(String cameraApi, boolean front, CameraEventsHandler events) {
        this.cameraApi = cameraApi;
        this.front = front;
        this.events = events;
    }

    public List<Size> getSupportedSizes() {
        return SIZES;
    }

    /**
     * Flips and reports at once on the calling thread, with no camera reopened; WebRTC's capturer
     * switches on its camera thread and reports there later.
     */
    public synchronized void switchCamera(CameraSwitchHandler handler) {
        front = !front;
        handler.onCameraSwitchDone(front);
    }

    // the back camera has the flash and focus motor; the front one has fixed focus and no flash
    public boolean isTorchSupported() {
        return !front;
    }

    public boolean setTorch(boolean on) {
        return isTorchSupported() && isCapturing();
    }

    public float getMaxZoom() {
        return front ? 2f : 4f;
    }

    public void setZoom(float ratio) {
    }

    public synchronized boolean setFocusArea(int x, int y) {
        return !front && isCapturing() && x >= 0 && y >= 0;
    }

    public synchronized boolean setAutoFocus(boolean enable) {
        if (front) return false;
        autoFocus = enable;
        return true;
    }

    public synchronized boolean isAutoFocus() {
        return !front && autoFocus;
    }

    @Override
    protected void onStarted() {
        Logging.report(Logging.Severity.LS_INFO, "camera", cameraApi + " " + (front ? "front" : "back") + " camera opened");
        events.onFirstFrameAvailable();
    }

    @Override
    protected void onStopped() {
        events.onCameraClosed();
    }
}
