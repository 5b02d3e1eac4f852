/*
 * Mutable video send settings that default to 640x360 at 400 kbps, 15 fps, H264 and ADAPTIVE
 * orientation. toString prints them on one line, for example "640x360 400kbps 15fps H264
 * ADAPTIVE".
 */
package org.jaltavia.sdk.model.input;

/**
 * What the camera or screen stream is encoded with.
 */
public class BRTCSendVideoConfig {
    public enum VideoCodec { H264, VP8 }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        /**
         * The frames per second the constant stands for; frameRate stores it as a plain int.
         */
        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** ADAPTIVE sends the resolution as given, PORTRAIT and LANDSCAPE turn it upright or across. */
    public enum OrientationMode { ADAPTIVE, PORTRAIT, LANDSCAPE }

    public static class BRTCVideoResolution {
        public int width;
        public int height;

        public BRTCVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Each config builds its own resolution object, whose width and height can be changed in
     * place.
     */
    public BRTCVideoResolution resolution = new BRTCVideoResolution(640, 360);
    /** kbps */
    public int bitrate = 400;
    /**
     * A plain int, so rates beyond the FRAME_RATE constants can be set.
     */
    public int frameRate = FRAME_RATE.FRAME_RATE_FPS_15.getValue();
    public VideoCodec codec = VideoCodec.H264;
    public OrientationMode orientationMode = OrientationMode.ADAPTIVE;

    @Override
    public String toString() {
        return resolution.width + "x" + resolution.height + " " + bitrate + "kbps " + frameRate + "fps " + codec + " " + orientationMode;
    }
}
