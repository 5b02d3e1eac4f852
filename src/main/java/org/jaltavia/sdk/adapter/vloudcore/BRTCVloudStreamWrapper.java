/*
 * Keeps a remote user's streams in a concurrent map keyed by stream type, so adding a stream of a
 * type already held replaces the old entry. Callers add and remove streams here and look them up
 * by type or by id and type. Both removal paths clear a stream's canvases before it leaves the
 * map.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jaltavia.sdk.BRTCDef;

/**
 * A remote user's streams, at most one of each published type (Big for the camera, Sub for the screen).
 */
public class BRTCVloudStreamWrapper {
    private final Map<BRTCDef.BRTCVideoStreamType, BRTCVloudStream> streams = new ConcurrentHashMap<>();

    /** The caller keeps the wrapper under the user's id. */
    public BRTCVloudStreamWrapper(String userId) {
    }

    public BRTCVloudStream getStreamByType(BRTCDef.BRTCVideoStreamType type) {
        return type == null ? null : streams.get(type);
    }

    public List<BRTCVloudStream> getAllStreams() {
        // Returns a snapshot copy, so callers can iterate while other threads add or remove
        // streams.
        return new ArrayList<>(streams.values());
    }

    public boolean isStreamTypeExist(BRTCDef.BRTCVideoStreamType type) {
        return streams.containsKey(type);
    }

    public boolean isStreamExist(String streamId, BRTCDef.BRTCVideoStreamType type) {
        BRTCVloudStream stream = streams.get(type);
        // The type's slot and the id must both match; a stream of another id in the same slot
        // counts as absent.
        return stream != null && streamId.equals(stream.getStreamId());
    }

    /** Returns the number of streams. */
    public int addStream(String userId, String streamId, BRTCDef.BRTCVideoStreamType type) {
        streams.put(type, new BRTCVloudStream(userId, streamId, type, false));
        return streams.size();
    }

    public int removeStream(BRTCVloudStream stream) {
        stream.clearAllCanvas();
        streams.values().remove(stream);
        return streams.size();
    }

    public void removeAll() {
        for (BRTCVloudStream stream : streams.values()) stream.clearAllCanvas();
        streams.clear();
    }
}
