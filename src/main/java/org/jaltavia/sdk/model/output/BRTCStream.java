/*
 * Holds a user's stream id and whether its audio and video are muted. The user is fixed at
 * construction, while the id and both mute flags can change later.
 */
package org.jaltavia.sdk.model.output;

/**
 * A stream of a user; a new one is muted both ways.
 */
public class BRTCStream {
    /**
     * Final, so a stream never moves to another user.
     */
    private final String userId;
    private String streamId;
    private boolean muteAudio = true;
    private boolean muteVideo = true;

    public BRTCStream(String userId, String streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }

    public String getUserId() {
        return userId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }
}
