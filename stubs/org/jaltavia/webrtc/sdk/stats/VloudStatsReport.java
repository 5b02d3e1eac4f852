// Stand-in for the RTC engine's stream statistics report (org.jaltavia.webrtc.sdk.stats). The stand-in has no network:
// rtt, packet loss and jitter stay 0.
package org.jaltavia.webrtc.sdk.stats;

public class VloudStatsReport {
    public static class Bitrate { public double audioUpload, videoUpload, audioDownload, videoDownload; }

    public static class PacketLoss { public double audioUpload, videoUpload, audioDownload, videoDownload, total; }

    public static class Resolution { public int width, height; }

    public static class Transport { public double rtt; }

    public static class StatsStatistics {
        long audioBytesSent, videoBytesSent, audioBytesReceived, videoBytesReceived;

        public StatsStatistics(boolean sent, long audioBytes, long videoBytes) {
            if (sent) {
                audioBytesSent = audioBytes;
                videoBytesSent = videoBytes;
            } else {
                audioBytesReceived = audioBytes;
                videoBytesReceived = videoBytes;
            }
        }

        public long getAudioBytesSent() { return audioBytesSent; }

        public long getVideoBytesSent() { return videoBytesSent; }

        public long getAudioBytesReceived() { return audioBytesReceived; }

        public long getVideoBytesReceived() { return videoBytesReceived; }

        public double getAudioJitterBufferMs() { return 0; }
    }

    public final Bitrate bitrate = new Bitrate();
    public final PacketLoss packetLoss = new PacketLoss();
    public final Resolution resolution = new Resolution();
    public final Transport[] transport_new = {new Transport()};
    public StatsStatistics statsStatistics;
    public int framerate;
    public double audioLevel;
}
