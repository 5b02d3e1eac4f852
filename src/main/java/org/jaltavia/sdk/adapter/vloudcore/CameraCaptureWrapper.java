/*
 * Owns one lazily created camera capturer and the settings it is built from: the camera API name,
 * the facing and the device listener. getCameraCapture builds the capturer on its first call, so
 * setCameraEnumerator, setCameraFacing and setCameraDeviceListener take effect only if called
 * before it. dispose drops the capturer so that the next call builds a new one. Torch, zoom and
 * focus calls go to the open capturer; with none open they return false, 0 or -1, or do nothing.
 * Access to the capturer is synchronized on this object, while the facing is volatile so
 * getCameraFacing can read it without the lock.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.Manifest;
import android.content.Context;
import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.utils.LogUtil;
import org.jaltavia.sdk.adapter.utils.Utils;

/**
 * The camera the local stream captures from: its facing, and torch, zoom and focus while it is open.
 */
public class CameraCaptureWrapper {
    public enum CameraFacing { FRONT, BACK }

    public interface CameraDeviceEventListener extends CameraVideoCapturer.CameraEventsHandler, CameraVideoCapturer.CameraSwitchHandler {
    }

    private final Context context;
    private CameraDeviceEventListener listener;
    /**
     * Written from the switch callback and read without the lock, hence volatile.
     */
    private volatile CameraFacing cameraFacing = CameraFacing.FRONT;
    private String cameraApi = "camera2";
    private CameraVideoCapturer capturer;

    public CameraCaptureWrapper(Context context) {
        this.context = context;
    }

    public static boolean hasCameraPermission(Context context) {
        return Utils.hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasMicPhonePermission(Context context) {
        return Utils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public void setCameraDeviceListener(CameraDeviceEventListener listener) {
        this.listener = listener;
    }

    /** "camera1" or "camera2", for the next camera opened. */
    public synchronized void setCameraEnumerator(String type, boolean toTexture) {
        LogUtil.i("CameraCapture", "Camera enumerator " + type + (toTexture ? ", to texture" : "") + " for " + context.getPackageName());
        cameraApi = type;
    }

    public synchronized VideoCapturer getCameraCapture() {
        if (capturer == null) capturer = new CameraVideoCapturer(cameraApi, cameraFacing == CameraFacing.FRONT, listener);
        return capturer;
    }

    public CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(CameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    /** Turns to the other camera; the facing follows when the switch is done. */
    public synchronized void switchCamera() {
        // With no capturer yet, only the stored facing flips, and the next getCameraCapture opens
        // that side.
        if (capturer == null) {
            cameraFacing = cameraFacing == CameraFacing.FRONT ? CameraFacing.BACK : CameraFacing.FRONT;
            return;
        }
        capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // The facing is set from the reported result rather than assumed to be the
                // opposite, and it is updated before the listener hears of the switch.
                cameraFacing = isFrontCamera ? CameraFacing.FRONT : CameraFacing.BACK;
                listener.onCameraSwitchDone(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String error) {
                listener.onCameraSwitchError(error);
            }
        });
    }

    /** The supported capture size nearest the request, in the request's orientation. */
    public synchronized Size getClosestSizeByResolution(int width, int height) {
        // A request whose width is below its height is portrait, and each supported size then has
        // its sides swapped before it is compared.
        boolean portrait = width < height;
        Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Going through getCameraCapture creates the capturer if none exists yet, using the
        // current facing and API.
        for (Size size : ((CameraVideoCapturer) getCameraCapture()).getSupportedSizes()) {
            Size turned = portrait ? new Size(size.height, size.width) : new Size(size.width, size.height);
            // The distance is the sum of the side differences. For a 360x640 request, 640x480
            // turns to 480x640 and scores 120, while 1280x720 turns to 720x1280 and scores 1000,
            // so 640x480 wins. Only a strictly smaller distance replaces the best, so ties keep
            // the earlier size, and an empty size list gives null.
            int distance = Math.abs(turned.width - width) + Math.abs(turned.height - height);
            if (distance < bestDistance) {
                best = turned;
                bestDistance = distance;
            }
        }
        return best;
    }

    public synchronized void stopCapture() {
        // stopCapture keeps the capturer, so it can be used again; dispose releases it.
        if (capturer != null) capturer.stopCapture();
    }

    public synchronized void dispose() {
        if (capturer != null) capturer.dispose();
        // Cleared so the next getCameraCapture builds a new capturer instead of handing out the
        // disposed one.
        capturer = null;
    }

    public synchronized boolean enableTorch(boolean enable) {
        return capturer != null && capturer.setTorch(enable);
    }

    public synchronized boolean isCameraTorchSupported() {
        return capturer != null && capturer.isTorchSupported();
    }

    public synchronized boolean isCameraZoomSupported() {
        // Zoom counts as supported only when the maximum ratio is above 1.
        return capturer != null && capturer.getMaxZoom() > 1;
    }

    public synchronized float getCameraZoomMaxRatio() {
        return capturer == null ? 0f : capturer.getMaxZoom();
    }

    /** value: the zoom ratio, from 1 up to the maximum. */
    public synchronized void setZoom(int value) {
        if (capturer != null) capturer.setZoom(value);
    }

    /** 0 when the camera focuses there, -1 when it cannot. */
    public synchronized int setFocusPosition(int x, int y) {
        return capturer != null && capturer.setFocusArea(x, y) ? 0 : -1;
    }

    public synchronized int enableCameraAutoFocus(boolean enable) {
        // Same 0/-1 mapping as setFocusPosition; -1 also covers having no capturer.
        return capturer != null && capturer.setAutoFocus(enable) ? 0 : -1;
    }

    public synchronized boolean isCameraAutoFocusEnable() {
        return capturer != null && capturer.isAutoFocus();
    }
}
