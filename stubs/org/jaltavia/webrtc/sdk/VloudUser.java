// Stand-in for the RTC engine's room member (org.jaltavia.webrtc.sdk): a user id and the streams it publishes.
package org.jaltavia.webrtc.sdk;

import java.util.Arrays;

public class VloudUser {
    private final String userId;
    private final VloudStream[] streams;

    VloudUser(String userId, VloudStream[] streams) {
        this.userId = userId;
        this.streams = streams;
    }

    public String getUserId() {
        return userId;
    }

    public VloudStream[] getStreams() {
        return streams;
    }

    @Override
    public String toString() {
        return "VloudUser(" + userId + ", streams " + Arrays.toString(streams) + ")";
    }
}
