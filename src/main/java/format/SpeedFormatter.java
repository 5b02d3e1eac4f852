/*
 * Picks the unit by threshold: under 1024 as whole B/s, under 1024 times 1024 as KB with one
 * decimal, otherwise MB; 1536 gives 1.5KB/s.
 */
package format;

import java.util.Locale;

/**
 * desc: 下载速度文字，如 512B/s、1.5KB/s、2.0MB/s
 */
public class SpeedFormatter {

    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + "B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
    }
}
