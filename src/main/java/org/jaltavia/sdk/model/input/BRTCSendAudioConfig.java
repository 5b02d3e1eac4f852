/*
 * Mutable settings with defaults: echo cancelling, noise suppression, gain control and the
 * high-pass filter on, the optional variants off, and Opus at 32 kbps. toString lists all of them
 * on one line.
 */
package org.jaltavia.sdk.model.input;

/**
 * What the microphone stream is processed and encoded with.
 */
public class BRTCSendAudioConfig {
    public enum AudioCodec { OPUS }

    public boolean enableAec = true;
    public boolean enableNs = true;
    public boolean enableAgc = true;
    public boolean enableHighpassFilter = true;
    public boolean enableDaAec;
    public boolean enableAec3;
    public boolean enableAEC3ExternalDelayEstimator;
    public boolean enableAecDumpFile;
    public boolean enableAgc2;
    /**
     * Printed next to enableAgc2 in toString as the flag and then the gain; 0 dB by default.
     */
    public int valueAgc2GainDb;
    /** kbps */
    public int bitrate = 32;
    public AudioCodec codec = AudioCodec.OPUS;

    @Override
    public String toString() {
        return "aec " + enableAec + ", ns " + enableNs + ", agc " + enableAgc + ", hpf " + enableHighpassFilter + ", daaec "
                + enableDaAec + ", aec3 " + enableAec3 + "/" + enableAEC3ExternalDelayEstimator + ", dump " + enableAecDumpFile
                + ", agc2 " + enableAgc2 + "/" + valueAgc2GainDb + "dB, " + codec + " " + bitrate + "kbps";
    }
}
