/*
 * Holds the local user's streams in a concurrent map, one per type, each created as a local
 * BRTCVloudStream for the user id given at construction. Lookups return null for a missing type,
 * except the main and sub getters. dispose tears every stream down against the VloudClient and
 * then empties the map.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudStream;

/**
 * The local user's streams: the camera (Big) and the screen (Sub). Without a stream of a type, the main and sub
 * getters give a placeholder whose stream id is the string "null".
 */
public class LocalStreamWrapper {
    private final String userId;
    private final VloudClient client;
    private final Map<BRTCDef.BRTCVideoStreamType, BRTCVloudStream> streams = new ConcurrentHashMap<>();

    public LocalStreamWrapper(String userId, VloudClient client) {
        this.userId = userId;
        this.client = client;
    }

    public void addStream(String streamId, BRTCDef.BRTCVideoStreamType type) {
        streams.put(type, new BRTCVloudStream(userId, streamId, type, true));
    }

    public void removeStream(BRTCDef.BRTCVideoStreamType type) {
        // Only drops the entry: unlike dispose, it neither clears canvases nor unpublishes or
        // releases the VloudStream.
        streams.remove(type);
    }

    public BRTCVloudStream getBRTCVloudStreamByStreamType(BRTCDef.BRTCVideoStreamType type) {
        return streams.get(type);
    }

    public BRTCVloudStream getMainBRTCVloudStream() {
        return orPlaceholder(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
    }

    public BRTCVloudStream getSubBRTCVloudStream() {
        return orPlaceholder(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
    }

    private BRTCVloudStream orPlaceholder(BRTCDef.BRTCVideoStreamType type) {
        BRTCVloudStream stream = streams.get(type);
        // The placeholder is built anew on each call and never stored, so the other lookups and
        // isMainStreamExist still see no stream of that type.
        return stream != null ? stream : new BRTCVloudStream(userId, "null", type, true);
    }

    public BRTCStream getBRTCStream(BRTCDef.BRTCVideoStreamType type) {
        BRTCVloudStream stream = streams.get(type);
        return stream == null ? null : stream.getBRTCStream();
    }

    public VloudStream getVloudStream(BRTCDef.BRTCVideoStreamType type) {
        BRTCVloudStream stream = streams.get(type);
        return stream == null ? null : stream.getVloudStream();
    }

    public BRTCVloudStream getBRTCVloudStreamByVloudStream(VloudStream vloudStream) {
        for (BRTCVloudStream stream : streams.values()) {
            // Matched by identity, so only the exact VloudStream object held by an entry is found.
            if (stream.getVloudStream() == vloudStream) return stream;
        }
        return null;
    }

    public boolean isMainStreamExist() {
        // A main entry whose VloudStream is still null counts as absent.
        return getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig) != null;
    }

    /** Unpublishes and releases every stream. */
    public void dispose() {
        for (BRTCVloudStream stream : streams.values()) {
            VloudStream vloudStream = stream.getVloudStream();
            stream.clearAllCanvas();
            if (vloudStream != null) {
                // The steps run in order: the observer is removed, the stream is unpublished and
                // dropped from the client, and only then released. Entries with no VloudStream
                // only have their canvases cleared.
                vloudStream.unregisterObserver();
                vloudStream.unPublish();
                client.removeStream(vloudStream);
                vloudStream.release();
                // Nulled so any holder of this entry sees that it no longer has a live
                // VloudStream.
                stream.setVloudStream(null);
            }
        }
        streams.clear();
    }
}
