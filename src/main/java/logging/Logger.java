/*
 * Logcat shortcuts under the tag Logger; e logs the stack trace and writes "null" as the text when
 * the throwable has no message.
 */
package logging;

import android.util.Log;

/**
 * desc: 日志输出
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
