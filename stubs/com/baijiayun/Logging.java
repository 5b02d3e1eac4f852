// Stand-in for the WebRTC fork's Logging (com.baijiayun): routes reports to the injected native log sink, else to Logcat.
package com.baijiayun;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Loggable loggable;
    private static volatile Severity minSeverity = Severity.LS_NONE;

    public static void injectLoggable(Loggable sink, Severity min) {
        loggable = sink;
        minSeverity = min;
    }

    public static void report(Severity severity, String tag, String message) {
        Loggable sink = loggable;
        if (sink == null) {
            Log.println(new int[]{Log.VERBOSE, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT}[severity.ordinal()], tag, message);
        } else if (severity.ordinal() >= minSeverity.ordinal()) {
            sink.onLogMessage(message, severity, tag);
        }
    }
}
