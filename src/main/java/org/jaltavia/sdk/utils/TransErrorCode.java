/*
 * Turns an engine request's failure code into a BRTC error code, with -3300 for any code not
 * listed.
 */
package org.jaltavia.sdk.utils;

public class TransErrorCode {
    /** The BRTC error code of an engine request failure. */
    public static int TranErrorCodeFromFailedCode(int failedCode) {
        switch (failedCode) {
            case 401: // the token was refused
                return -3320;
            case 404: // not in a room, or no such user or stream
                return -3321;
            default:
                return -3300;
        }
    }
}
