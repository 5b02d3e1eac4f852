// Stand-in for the RTC engine's CPU meter (org.jaltavia.webrtc.sdk.util): this process's CPU share since the last call.
package org.jaltavia.webrtc.sdk.util;

import java.io.BufferedReader;
import java.io.FileReader;

public class CpuUtil {
    private static long lastTicks, lastNanos;

    public static synchronized float getAppCpuUsage() {
        long ticks = readTicks(), nanos = System.nanoTime();
        // /proc/self/stat counts in clock ticks of 10 ms
        float usage = lastNanos == 0 ? 0 : (ticks - lastTicks) * 10e6f * 100 / (nanos - lastNanos)
                / Runtime.getRuntime().availableProcessors();
        lastTicks = ticks;
        lastNanos = nanos;
        return usage;
    }

    private static long readTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]); // utime + stime
        } catch (Exception e) {
            return 0;
        }
    }
}
