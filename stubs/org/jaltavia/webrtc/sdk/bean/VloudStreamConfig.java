// Stand-in for the RTC engine's stream configuration and its builder (org.jaltavia.webrtc.sdk.bean).
package org.jaltavia.webrtc.sdk.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VloudStreamConfig {
    public enum VloudDegradationPreference { MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION }

    public enum VideoStreamType { CAMERA, SCREEN }

    public enum VideoProfile { BIG, SUB }

    public String streamId;
    public boolean subjectHasAudio, subjectHasVideo, subjectAudioEnable, subjectVideoEnable;
    public VideoStreamType videoStreamType = VideoStreamType.CAMERA;
    public Map<String, Boolean> audioProcessConfig;
    public String audioCodec, videoCodec;
    public int audioBandWidth, fps;
    private final List<int[]> videoInfos = new ArrayList<>();

    public int getVideoStreamCount() {
        return videoInfos.size();
    }

    public void setVideoProfile(VideoProfile profile) {
    }

    /** Layer {width, height, kbps} by index, smallest first; an index past the end gives the largest. */
    public int[] getLayer(int index) {
        if (videoInfos.isEmpty()) return new int[]{0, 0, 0};
        List<int[]> sorted = new ArrayList<>(videoInfos);
        Collections.sort(sorted, Comparator.comparingInt(l -> l[0] * l[1]));
        return sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }

    @Override
    public String toString() {
        StringBuilder layers = new StringBuilder();
        for (int[] l : videoInfos) layers.append(' ').append(l[0]).append('x').append(l[1]).append('@').append(l[2]);
        return streamId + " " + videoStreamType + " audio " + audioCodec + "/" + audioBandWidth + " " + audioProcessConfig
                + " video " + videoCodec + "/" + fps + "fps" + layers;
    }

    public static class Builder {
        private final VloudStreamConfig config = new VloudStreamConfig();

        public static Builder create() {
            return new Builder();
        }

        public Builder setStreamId(String id) { config.streamId = id; return this; }

        public Builder setSubjectHasAudio(boolean v) { config.subjectHasAudio = v; return this; }

        public Builder setSubjectHasVideo(boolean v) { config.subjectHasVideo = v; return this; }

        public Builder setSubjectAudioEnable(boolean v) { config.subjectAudioEnable = v; return this; }

        public Builder setSubjectVideoEnable(boolean v) { config.subjectVideoEnable = v; return this; }

        public Builder setVloudDegradationPreference(VloudDegradationPreference p) { return this; }

        public Builder setVideoStreamType(VideoStreamType t) { config.videoStreamType = t; return this; }

        public Builder setAudioProcessConfig(Map<String, Boolean> m) { config.audioProcessConfig = m; return this; }

        public Builder setAudioProcessValueConfig(Map<String, Integer> m) { return this; }

        public Builder setAudioNack(boolean v) { return this; }

        public Builder setAudioProcessing(boolean v) { return this; }

        public Builder setAudioCodec(String codec) { config.audioCodec = codec; return this; }

        public Builder setAudioBandWidth(int kbps) { config.audioBandWidth = kbps; return this; }

        public Builder setVideoCodec(String codec) { config.videoCodec = codec; return this; }

        public Builder setFps(int fps) { config.fps = fps; return this; }

        public Builder addVideoInfo(int width, int height, int kbps) { config.videoInfos.add(new int[]{width, height, kbps}); return this; }

        public VloudStreamConfig getConfig() {
            return config;
        }
    }
}
