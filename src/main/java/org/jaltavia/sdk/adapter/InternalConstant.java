/*
 * Holds the enums the adapters share: the mirror modes a canvas applies and the states a stream
 * passes through.
 */
package org.jaltavia.sdk.adapter;

public class InternalConstant {
    public enum BRTC_VIDEO_MIRROR_MODE { NONE, HORIZONTAL, VERTICAL, HORIZONTAL_VERTICAL }

    public enum BRTCStreamState { INITED, CONNECTING, CONNECTED, FAILED, DISCONNECTED, CLOSED }
}
