/*
 * Mutable holder filled field by field, with connection-wide figures at the top level and one
 * entry per local or remote stream in the two lists. The lists are final but can grow.
 */
package org.jaltavia.sdk.model.output;

import java.util.ArrayList;

/**
 * One statistics report: totals of the latest stream reports, and each stream's figures since the last report.
 */
public class BRTCStatistics {
    public float appCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
    public final ArrayList<BRTCLocalStatistics> localArray = new ArrayList<>();
    public final ArrayList<BRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class BRTCLocalStatistics {
        public int width, height, frameRate, videoBitrate, audioSampleRate, audioBitrate, streamType;
    }

    public static class BRTCRemoteStatistics {
        public String userId;
        public int finalLoss, width, height, frameRate, videoBitrate, audioSampleRate, audioBitrate, jitterBufferDelay, streamType;
    }

    @Override
    public String toString() {
        // Gives only the sizes of the lists, not the per-stream figures.
        return "BRTCStatistics(cpu " + appCpu + ", rtt " + rtt + ", loss " + upLoss + "/" + downLoss + ", bytes " + sendBytes + "/"
                + receiveBytes + ", local " + localArray.size() + ", remote " + remoteArray.size() + ")";
    }
}
