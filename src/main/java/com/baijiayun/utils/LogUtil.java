/*
 * Every v/d/i/w/e call goes through log, which drops priorities below level, prints the rest to
 * Logcat and appends them to brtc.log when a folder is set. The settings are volatile statics so
 * any thread may change them, and appends share the class lock.
 */
package com.baijiayun.utils;

import android.util.Log;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: messages from the level up go to Logcat and, once a log folder is set, to brtc.log in it.
 */
public final class LogUtil {
    /**
     * android.util.Log priorities run from VERBOSE 2 to ERROR 6, so INFO drops v and d calls.
     */
    private static volatile int level = Log.INFO;
    private static volatile File logFile;

    private LogUtil() {
    }

    /** An android.util.Log priority. */
    public static void setLevel(int level) {
        LogUtil.level = level;
    }

    public static void setLogDirPath(String path) {
        // Null or empty stops file output; Logcat output goes on.
        if (path == null || path.isEmpty()) {
            logFile = null;
            return;
        }
        File dir = new File(path);
        dir.mkdirs();
        logFile = new File(dir, "brtc.log");
    }

    public static void v(String tag, String msg) { log(Log.VERBOSE, tag, msg); }

    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }

    public static void i(String tag, String msg) { log(Log.INFO, tag, msg); }

    public static void w(String tag, String msg) { log(Log.WARN, tag, msg); }

    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg); }

    private static void log(int priority, String tag, String msg) {
        if (priority < level) return;
        Log.println(priority, tag, msg);
        File file = logFile;
        if (file == null) return;
        // The letter is at index priority minus VERBOSE: WARN 5 minus 2 is index 3, which is W.
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + "VDIWE".charAt(priority - Log.VERBOSE)
                + "/" + tag + ": " + msg + "\n";
        synchronized (LogUtil.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException e) {
                // Reported straight to Logcat, not through log, so a failing file does not loop.
                Log.w("LogUtil", "Cannot write " + file + ": " + e);
            }
        }
    }
}
