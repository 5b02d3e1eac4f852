// Stand-in for the RTC engine's stream (org.jaltavia.webrtc.sdk): events, frames sizes, levels and statistics from what is
// sent, no media. A publication hands each receiver its own copy; all events come on the engine thread.
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import com.baijiayun.Logging;
import com.baijiayun.VideoCapturer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;
import org.jaltavia.webrtc.sdk.stats.VloudStatsReport;

public class VloudStreamImp implements VloudStream, VideoCapturer.CapturerObserver {
    public enum StreamState { IDLE, PUBLISHED, SUBSCRIBED, CLOSED }

    public enum ConnectionState { CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    private static final AtomicLong IDENTIFIERS = new AtomicLong();

    private final VloudStreamConfig config;
    private final String userId, roomId;
    private final VloudStreamImp source; // for a receiver's copy: the publisher's stream
    private final long identifier = IDENTIFIERS.incrementAndGet();
    volatile VloudClientImp client;      // local: the client it was added to; copy: the receiving client
    private final List<VloudStreamImp> copies = new CopyOnWriteArrayList<>();
    private final List<VideoSink> renders = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> logos = new ConcurrentHashMap<>();
    private volatile VloudStreamObserver observer;
    private volatile StreamState streamState = StreamState.IDLE;
    // local: what is sent; copy: what is received
    private volatile boolean audioEnabled, videoEnabled;
    private volatile boolean published, subscribed, previewing, capturing, audioStarted;
    private boolean firstVideo, firstAudio;
    private volatile VideoCapturer capturer;
    private volatile VideoSink frameListener;
    private volatile Bitmap muteImage;
    private volatile int orientationMode, muteImageFps, recordVolume = VloudClient.microphoneVolume, layer = Integer.MAX_VALUE;
    private volatile EncRotationMode rotation = EncRotationMode.KVIDEOROTATION_0;
    private volatile EncMirrorMode mirror = EncMirrorMode.NO_MIRROR;
    private volatile double volume = 100;
    private Runnable reportTask, levelTask;
    private long audioBytes, videoBytes;

    VloudStreamImp(VloudStreamConfig config, String userId, String roomId) {
        this.config = config;
        this.userId = userId;
        this.roomId = roomId;
        this.source = null;
        audioEnabled = config.subjectAudioEnable;
        videoEnabled = config.subjectVideoEnable;
    }

    private VloudStreamImp(VloudStreamImp source, VloudClientImp receiver) {
        config = source.config;
        userId = source.userId;
        roomId = source.roomId;
        this.source = source;
        client = receiver;
        audioEnabled = videoEnabled = true;
    }

    /** The receiver's copy of this publication, one per receiver. */
    synchronized VloudStreamImp copyFor(VloudClientImp receiver) {
        for (VloudStreamImp copy : copies) {
            if (copy.client == receiver) return copy;
        }
        VloudStreamImp copy = new VloudStreamImp(this, receiver);
        copies.add(copy);
        return copy;
    }

    boolean isPublished() {
        return published;
    }

    public void setStreamState(StreamState state) {
        streamState = state;
    }

    @Override public String getUserId() { return userId; }

    @Override public String getStreamId() { return config.streamId; }

    @Override public String getRoomId() { return roomId; }

    @Override public boolean isLocal() { return source == null; }

    @Override public boolean isScreenShare() { return config.videoStreamType == VloudStreamConfig.VideoStreamType.SCREEN; }

    @Override public boolean hasAudio() { return config.subjectHasAudio; }

    @Override public boolean hasVideo() { return config.subjectHasVideo; }

    @Override public boolean isAudioEnable() { return (source != null ? source : this).audioEnabled; }

    @Override public boolean isVideoEnable() { return (source != null ? source : this).videoEnabled; }

    @Override public VloudStreamConfig getConfig() { return config; }

    /** A receiver's new observer first hears the publisher's current audio and video state. */
    @Override
    public void registerObserver(VloudStreamObserver observer) {
        this.observer = observer;
        if (source != null) post(() -> event(o -> o.onStreamAVStateChange(this, isAudioEnable(), isVideoEnable())));
    }

    /** Back to the engine's own handling: events are no longer passed on. */
    @Override public void registerDefaultObserver() { observer = null; }

    @Override public void unregisterObserver() { observer = null; }

    @Override
    public void enableAudio(boolean enable) {
        audioEnabled = enable;
        changed();
    }

    @Override
    public void enableVideo(boolean enable) {
        videoEnabled = enable;
        changed();
    }

    @Override public void enableAudioTrack(boolean enable) { enableAudio(enable); }

    @Override public void enableVideoTrack(boolean enable) { enableVideo(enable); }

    @Override
    public void setVideoCapture(VideoCapturer capturer, int orientationMode) {
        this.capturer = capturer;
        this.orientationMode = orientationMode;
        capturer.initialize(this);
    }

    @Override
    public void onCapturerStarted(boolean success) {
        capturing = success;
        changed();
    }

    @Override
    public void onCapturerStopped() {
        capturing = false;
        changed();
    }

    @Override public void setLocalVideoFrameListener(VideoSink listener) { frameListener = listener; }

    @Override
    public void setVideoMuteImage(Bitmap image, int fps) {
        muteImage = image;
        muteImageFps = fps;
        changed();
    }

    @Override
    public void setVideoEncoderRotation(EncRotationMode mode) {
        rotation = mode;
        changed();
    }

    @Override public void setVideoEncoderMirror(EncMirrorMode mode) { mirror = mode; }

    @Override public void addImageLogo(String id, Bitmap logo, int x, int y, double scale) { logos.put(id, new Object[]{logo, x, y}); }

    @Override public void removeLogo(String id) { logos.remove(id); }

    @Override
    public void addRender(VideoSink render) {
        if (!renders.contains(render)) renders.add(render);
        post(this::update);
    }

    @Override public void removeRender(VideoSink render) { renders.remove(render); }

    @Override
    public void preview() {
        previewing = true;
        startCapture();
    }

    @Override
    public void unPreview() {
        previewing = false;
        if (!published) stopCapture();
    }

    @Override
    public void publish() {
        post(() -> {
            firstVideo = firstAudio = false;
            if (client == null || !client.announce(this)) {
                event(o -> o.onStreamFailed(this, 404, "publish outside a room"));
                return;
            }
            published = true;
            Logging.report(Logging.Severity.LS_INFO, "vld_stream", "publish " + config);
            startCapture();
            setState(StreamState.PUBLISHED);
            update();
        });
    }

    @Override public void unPublish() { unPublish(true); }

    @Override
    public void unPublish(boolean stopCapture) {
        post(() -> {
            published = false;
            if (stopCapture && !previewing) stopCapture();
            setState(StreamState.CLOSED);
            for (VloudStreamImp copy : copies) {
                copy.client.unannounce(copy);
            }
            dropCopies();
        });
    }

    void dropCopies() {
        for (VloudStreamImp copy : copies) copy.dispose();
        copies.clear();
    }

    @Override
    public void subscribe() {
        post(() -> {
            if (source == null || !source.published) {
                event(o -> o.onStreamFailed(this, 404, "stream not published"));
                return;
            }
            subscribed = true;
            firstVideo = firstAudio = false;
            event(o -> o.onStreamConnectionChange(this, ConnectionState.CONNECTING));
            event(o -> o.onStreamConnectionChange(this, ConnectionState.CONNECTED));
            setState(StreamState.SUBSCRIBED);
            if (hasVideo()) event(o -> o.onVideoTrackAdded(this));
            if (hasAudio()) event(o -> o.onAudioTrackAdded(this));
            update();
        });
    }

    @Override
    public void unSubscribe() {
        subscribed = false;
        post(() -> event(o -> o.onStreamConnectionChange(this, ConnectionState.CLOSED)));
    }

    /** 0 picks the smallest layer, 1 the next; the layers are those of the publisher's config. */
    @Override
    public void toggleVideoStream(int index) {
        layer = index;
        post(this::update);
    }

    @Override
    public void startLocalAudio(int quality) {
        audioStarted = true;
        Logging.report(Logging.Severity.LS_INFO, "vld_stream", "local audio of " + config.streamId + ", quality " + quality);
        changed();
    }

    @Override public void setRecordVolume(int volume) { recordVolume = volume; }

    @Override public int getRecordVolume() { return recordVolume; }

    @Override public void setVolume(double volume) { this.volume = volume; }

    @Override
    public void startReportStatus() {
        post(() -> {
            int interval = client == null ? 0 : client.reportIntervalMs;
            if (reportTask == null && interval > 0) reportTask = VloudClient.every(interval, () -> report(interval));
        });
    }

    @Override public void stopReportStatus() { post(() -> reportTask = VloudClient.cancel(reportTask)); }

    @Override
    public void startGetAudioLevel(int intervalMs) {
        post(() -> {
            if (levelTask == null) levelTask = VloudClient.every(intervalMs, () -> {
                VloudStatsReport report = new VloudStatsReport();
                report.audioLevel = level();
                event(o -> o.onStreamAudioReport(this, report));
            });
        });
    }

    @Override public void stopGetAudioLevel() { post(() -> levelTask = VloudClient.cancel(levelTask)); }

    /** SEI rides on the video: receivers that get the video take the message once. */
    @Override
    public void sendSEIMsg(byte[] data, int repeatCount) {
        post(() -> {
            for (VloudStreamImp copy : copies) {
                if (copy.receivesVideo()) copy.event(o -> o.onRecvSEIMsg(copy, data));
            }
        });
    }

    /** The frame as sent (local) or received (copy): mute image or a plain colour, with the logos; null without video. */
    @Override
    public void takeSnapshot(SnapshotCallback callback) {
        post(() -> {
            VloudStreamImp sender = source != null ? source : this;
            if (!shows()) {
                callback.onSnapshot(null);
                return;
            }
            int[] f = frame(true);
            Bitmap bitmap = Bitmap.createBitmap(f[0], f[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | userId.hashCode() & 0x7F7F7F);
            Canvas canvas = new Canvas(bitmap);
            if (!sender.videoEnabled && sender.muteImage != null) canvas.drawBitmap(sender.muteImage, 0, 0, null);
            for (Object[] logo : sender.logos.values()) canvas.drawBitmap((Bitmap) logo[0], (int) logo[1], (int) logo[2], null);
            EncMirrorMode m = sender.mirror;
            if (m != EncMirrorMode.NO_MIRROR) {
                Matrix matrix = new Matrix();
                matrix.setScale(m == EncMirrorMode.VERTICAL_MIRROR ? 1 : -1, m == EncMirrorMode.HORIZON_MIRROR ? 1 : -1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, f[0], f[1], matrix, false);
            }
            callback.onSnapshot(bitmap);
        });
    }

    @Override
    public void release() {
        unPublish(true);
        stopCapture();
        stopReportStatus();
        stopGetAudioLevel();
    }

    @Override
    public void dispose() {
        stopReportStatus();
        stopGetAudioLevel();
        subscribed = false;
        observer = null;
        renders.clear();
        if (source != null) source.copies.remove(this);
    }

    @Override
    public String toString() {
        return "VloudStream(" + config.streamId + " of " + userId + ", " + streamState + ")";
    }

    private void startCapture() {
        VideoCapturer c = capturer;
        if (c != null) {
            int[] f = frame(false);
            c.startCapture(f[0], f[1], config.fps);
        }
    }

    private void stopCapture() {
        VideoCapturer c = capturer;
        if (c != null) c.stopCapture();
    }

    private boolean sendsVideo() {
        return published && (capturing && videoEnabled || !videoEnabled && muteImage != null);
    }

    private boolean sendsAudio() {
        return published && level() > 0;
    }

    private boolean receivesVideo() {
        return subscribed && videoEnabled && source.sendsVideo();
    }

    private boolean receivesAudio() {
        return subscribed && audioEnabled && source.sendsAudio();
    }

    /** Whether frames reach the renders: the camera's for a local stream, the received ones for a copy. */
    private boolean shows() {
        return source == null ? capturing : receivesVideo();
    }

    /** 0..1: the microphone at the capture volume (local), or what is played at the playout volume (copy). */
    private double level() {
        if (source == null) {
            VloudClientImp c = client;
            return audioStarted && audioEnabled && c != null && c.micOn ? Math.min(1, recordVolume / 100.0) : 0;
        }
        return receivesAudio() ? source.level() * volume / 100 : 0;
    }

    /** {width, height, kbps, fps} of the captured (sent == false) or the sent and received video. */
    private int[] frame(boolean sent) {
        VloudStreamImp sender = source != null ? source : this;
        int[] l = config.getLayer(source != null ? layer : Integer.MAX_VALUE);
        Bitmap image = sender.muteImage;
        if (sent && !sender.videoEnabled && image != null) {
            return new int[]{image.getWidth(), image.getHeight(), l[2] * sender.muteImageFps / Math.max(1, config.fps), sender.muteImageFps};
        }
        // orientation mode 1 keeps portrait, 2 landscape; the encoder rotation turns what is sent
        boolean swap = sender.orientationMode == 1 && l[0] > l[1] || sender.orientationMode == 2 && l[1] > l[0];
        if (sent) swap ^= sender.rotation == EncRotationMode.KVIDEOROTATION_90 || sender.rotation == EncRotationMode.KVIDEOROTATION_270;
        return new int[]{swap ? l[1] : l[0], swap ? l[0] : l[1], l[2], config.fps};
    }

    /** Engine thread: first-frame events, and frames to the renders. */
    private void update() {
        if (source == null) {
            if (sendsVideo() && !firstVideo) {
                firstVideo = true;
                event(VloudStreamObserver::onSendFirstLocalVideoFrame);
            }
            if (sendsAudio() && !firstAudio) {
                firstAudio = true;
                event(VloudStreamObserver::onSendFirstLocalAudioFrame);
            }
            VideoSink listener = frameListener;
            if (capturing && listener != null) listener.onFrame(frame(false)[0], frame(false)[1]);
            for (VloudStreamImp copy : copies) copy.update();
        } else {
            int[] f = frame(true);
            if (receivesVideo() && !firstVideo) {
                firstVideo = true;
                event(o -> o.onFirstVideoFrame(this, identifier, f[0], f[1]));
            }
            if (receivesAudio() && !firstAudio) {
                firstAudio = true;
                event(o -> o.onFirstAudioFrame(this, identifier));
            }
        }
        if (shows()) {
            int[] f = frame(source != null);
            for (VideoSink render : renders) render.onFrame(f[0], f[1]);
        }
    }

    /** A publisher's change reaches each receiver's copy; all is weighed again on the engine thread. */
    void changed() {
        post(() -> {
            if (source == null && published) {
                for (VloudStreamImp copy : copies) copy.event(o -> o.onStreamAVStateChange(copy, audioEnabled, videoEnabled));
            }
            update();
        });
    }

    private void report(int intervalMs) {
        boolean local = source == null, video = local ? sendsVideo() : receivesVideo();
        boolean audio = local ? sendsAudio() : receivesAudio();
        int[] f = frame(true);
        double audioKbps = audio ? config.audioBandWidth : 0, videoKbps = video ? f[2] : 0;
        audioBytes += (long) (audioKbps * intervalMs / 8);
        videoBytes += (long) (videoKbps * intervalMs / 8);
        VloudStatsReport report = new VloudStatsReport();
        if (local) {
            report.bitrate.audioUpload = audioKbps;
            report.bitrate.videoUpload = videoKbps;
        } else {
            report.bitrate.audioDownload = audioKbps;
            report.bitrate.videoDownload = videoKbps;
        }
        report.statsStatistics = new VloudStatsReport.StatsStatistics(local, audioBytes, videoBytes);
        if (video) {
            report.resolution.width = f[0];
            report.resolution.height = f[1];
            report.framerate = f[3];
        }
        report.audioLevel = level();
        event(o -> o.onStreamReport(this, report));
    }

    private void setState(StreamState state) {
        streamState = state;
        event(o -> o.onStreamStateChange(this, state));
    }

    private void event(Consumer<VloudStreamObserver> event) {
        VloudStreamObserver o = observer;
        if (o != null) event.accept(o);
    }

    private static void post(Runnable task) {
        VloudClient.engine().post(task);
    }
}
