// Stand-in for the WebRTC fork's Loggable (com.baijiayun): the native log sink interface.
package com.baijiayun;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
