/*
 * Maps the SDK's log levels to native logging severities and to android.util.Log priorities, and
 * turns an int into a level. Both tables are indexed by BRTCLogLevel ordinal, so the level enum's
 * order must match them.
 */
package org.jaltavia.sdk.utils;

import android.util.Log;
import com.baijiayun.Logging;
import org.jaltavia.sdk.BRTCDef;

public class LogConverter {
    /**
     * Verbose and debug both map to LS_VERBOSE, and none maps to LS_NONE.
     */
    private static final Logging.Severity[] SEVERITIES = {Logging.Severity.LS_VERBOSE, Logging.Severity.LS_VERBOSE,
            Logging.Severity.LS_INFO, Logging.Severity.LS_WARNING, Logging.Severity.LS_ERROR, Logging.Severity.LS_NONE};

    /** Whether a native message of this severity passes the level. */
    public static boolean compareLogLevel(BRTCDef.BRTCLogLevel level, Logging.Severity severity) {
        // LS_NONE messages never pass. Otherwise ordinals are compared, so for the info level
        // LS_WARNING passes and LS_VERBOSE does not.
        return severity != Logging.Severity.LS_NONE && severity.ordinal() >= SEVERITIES[level.ordinal()].ordinal();
    }

    /** 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 none; out of range is clamped. */
    public static BRTCDef.BRTCLogLevel convertIntToBRTCLogLevel(int level) {
        BRTCDef.BRTCLogLevel[] levels = BRTCDef.BRTCLogLevel.values();
        // For example, 9 gives none and -2 gives verbose.
        return levels[Math.max(0, Math.min(level, levels.length - 1))];
    }

    /** The android.util.Log priority LogUtil keeps from; none is above every priority. */
    public static int convertToLogUtilLogLevel(BRTCDef.BRTCLogLevel level) {
        return new int[]{Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT + 1}[level.ordinal()];
    }
}
