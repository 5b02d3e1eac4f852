/*
 * Ties one user stream to the engine stream that carries it and to the canvases showing it.
 * Canvases attach to whatever VloudStream is set, so a canvas added before the engine stream
 * exists starts rendering once setVloudStream is called. The render mode, mirror and rotation are
 * kept here. They are pushed to every canvas when they change and to each canvas as it is added.
 * The three availability methods drop repeated reports before they reach a listener.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import com.baijiayun.utils.LogUtil;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.webrtc.sdk.VloudStream;

/**
 * One stream of a user as the SDK keeps it: the engine stream behind it, the canvases showing it, the mute flags,
 * and the availability last told to the application. A local stream's mute flags are its BRTCStream's; a remote
 * one's say what this side does not receive.
 */
public class BRTCVloudStream {
    private final BRTCStream brtcStream;
    private final boolean local;
    private BRTCDef.BRTCVideoStreamType streamType;
    /**
     * Null until the engine stream is set; attach and detach do nothing while it is null.
     */
    private volatile VloudStream vloudStream;
    /**
     * Copy-on-write, so the loops over canvases, some run without the lock, never see a change
     * halfway through.
     */
    private final List<BRTCVideoView> canvasList = new CopyOnWriteArrayList<>();
    private volatile boolean mutedAudio, mutedVideo, hasAudio, hasVideo, sendSubscribe;
    /**
     * All three start false, so a first report of false is not passed on and a first report of
     * true is.
     */
    private boolean videoAvailable, audioAvailable, subStreamAvailable;
    private InternalConstant.BRTCStreamState streamState = InternalConstant.BRTCStreamState.INITED;
    private BRTCDef.BRTCVideoFillMode renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
    private InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE;
    private int renderRotation;

    public BRTCVloudStream(String userId, String streamId, BRTCDef.BRTCVideoStreamType streamType, boolean local) {
        this.brtcStream = new BRTCStream(userId, streamId);
        this.streamType = streamType;
        this.local = local;
    }

    public BRTCStream getBRTCStream() { return brtcStream; }

    public String getUserId() { return brtcStream.getUserId(); }

    public String getStreamId() { return brtcStream.getStreamId(); }

    public BRTCDef.BRTCVideoStreamType getStreamType() { return streamType; }

    public void setStreamType(BRTCDef.BRTCVideoStreamType streamType) { this.streamType = streamType; }

    /**
     * A local stream reads its BRTCStream's flag, so that object and this one never disagree; a
     * remote stream uses its own field.
     */
    public boolean isMutedAudio() { return local ? brtcStream.isMuteAudio() : mutedAudio; }

    public boolean isMutedVideo() { return local ? brtcStream.isMuteVideo() : mutedVideo; }

    public void setMutedAudio(boolean muted) {
        if (local) brtcStream.setMuteAudio(muted);
        else mutedAudio = muted;
    }

    public void setMutedVideo(boolean muted) {
        if (local) brtcStream.setMuteVideo(muted);
        else mutedVideo = muted;
    }

    public boolean hasAudio() { return hasAudio; }

    public void setHasAudio(boolean hasAudio) { this.hasAudio = hasAudio; }

    public void setHasVideo(boolean hasVideo) { this.hasVideo = hasVideo; }

    public boolean isSendSubscribe() { return sendSubscribe; }

    public void setSendSubscribe(boolean sendSubscribe) { this.sendSubscribe = sendSubscribe; }

    public void setStreamState(InternalConstant.BRTCStreamState state) {
        LogUtil.d("BRTCVloudStream", getUserId() + ", " + getStreamId() + ": " + streamState + " -> " + state + (hasVideo ? "" : ", no video"));
        streamState = state;
    }

    public VloudStream getVloudStream() { return vloudStream; }

    /** The canvases move from the old engine stream to the new one. */
    public synchronized void setVloudStream(VloudStream stream) {
        // Detaching before the swap matters: removal is asked of the stream the canvases were
        // added to, not the new one.
        for (BRTCVideoView canvas : canvasList) detach(canvas);
        vloudStream = stream;
        for (BRTCVideoView canvas : canvasList) attach(canvas);
    }

    /**
     * Sets the listener before adding, so the first frame after attach already reaches it; the
     * canvas must be a BRTCVloudCanvas, as in every cast here, or a ClassCastException follows.
     */
    public void renderCanvas(BRTCVideoView canvas, FirstRenderListener listener) {
        ((BRTCVloudCanvas) canvas).setRenderListener(listener);
        addRenderCanvas(canvas);
    }

    /** Returns the number of canvases. */
    public synchronized int addRenderCanvas(BRTCVideoView canvas) {
        // A null or already listed canvas changes nothing and the count is still returned, so
        // adding twice never attaches twice.
        if (canvas != null && !canvasList.contains(canvas)) {
            // The canvas is listed, then given the current mode, mirror and rotation, and only
            // then attached.
            canvasList.add(canvas);
            ((BRTCVloudCanvas) canvas).apply(renderMode, mirrorMode, renderRotation);
            attach(canvas);
        }
        return canvasList.size();
    }

    public synchronized int removeRenderCanvas(BRTCVideoView canvas) {
        // A canvas not in the list is not detached; a return of 0 means no canvas shows the stream
        // any more.
        if (canvasList.remove(canvas)) detach(canvas);
        return canvasList.size();
    }

    public synchronized void clearAllCanvas() {
        for (BRTCVideoView canvas : canvasList) detach(canvas);
        canvasList.clear();
    }

    public BRTCVideoView findCanvas(BRTCVideoView canvas) {
        // Membership uses equals, and the argument itself is returned, so null means the canvas is
        // not listed.
        return canvas != null && canvasList.contains(canvas) ? canvas : null;
    }

    /**
     * Returns the live list, not a copy; changes made through it skip attach and detach.
     */
    public List<BRTCVideoView> getCanvasList() { return canvasList; }

    public synchronized void setCanvasList(List<BRTCVideoView> canvases) {
        clearAllCanvas();
        // Duplicates in the given list are added once, since addRenderCanvas skips listed
        // canvases.
        for (BRTCVideoView canvas : canvases) addRenderCanvas(canvas);
    }

    public void setRenderMode(BRTCDef.BRTCVideoFillMode renderMode) {
        this.renderMode = renderMode;
        applyToCanvases();
    }

    public InternalConstant.BRTC_VIDEO_MIRROR_MODE getMirrorMode() { return mirrorMode; }

    /** force applies the mode again even when it is unchanged, as after a camera switch. */
    public void setMirrorMode(InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorMode, boolean force) {
        // Example: with NONE set, setMirrorMode(NONE, false) returns at once, while
        // setMirrorMode(NONE, true) applies NONE to every canvas again.
        if (!force && mirrorMode == this.mirrorMode) return;
        this.mirrorMode = mirrorMode;
        applyToCanvases();
    }

    public void setRenderRotation(int renderRotation) {
        this.renderRotation = renderRotation;
        applyToCanvases();
    }

    /** Logs the size of the frame the stream shows now. */
    public void dumpVideoFrame() {
        VloudStream stream = vloudStream;
        // The snapshot may answer with no frame, which is logged as none.
        if (stream != null) stream.takeSnapshot(frame -> LogUtil.i("BRTCVloudStream", "Video frame of " + getUserId() + ": "
                + (frame == null ? "none" : frame.getWidth() + "x" + frame.getHeight())));
    }

    /** Tells the application of a change of the user's camera video, and only of a change. */
    public synchronized void onUserVideoAvailable(String userId, boolean available, BRTCListener listener) {
        // The listener runs while this stream's lock is held, so another synchronized method of
        // this stream waits until the listener returns.
        if (videoAvailable != available) {
            videoAvailable = available;
            listener.onUserVideoAvailable(userId, available);
        }
    }

    public synchronized void onUserAudioAvailable(String userId, boolean available, BRTCListener listener) {
        if (audioAvailable != available) {
            audioAvailable = available;
            listener.onUserAudioAvailable(userId, available);
        }
    }

    public synchronized void onUserSubStreamAvailable(String userId, boolean available, BRTCListener listener) {
        if (subStreamAvailable != available) {
            subStreamAvailable = available;
            listener.onUserSubStreamAvailable(userId, available);
        }
    }

    private void applyToCanvases() {
        // Each canvas runs or queues the change on the main thread itself, so this may be called
        // from any thread.
        for (BRTCVideoView canvas : canvasList) ((BRTCVloudCanvas) canvas).apply(renderMode, mirrorMode, renderRotation);
    }

    private void attach(BRTCVideoView canvas) {
        VloudStream stream = vloudStream;
        if (stream != null) stream.addRender((BRTCVloudCanvas) canvas);
    }

    private void detach(BRTCVideoView canvas) {
        VloudStream stream = vloudStream;
        if (stream != null) stream.removeRender((BRTCVloudCanvas) canvas);
    }
}
