// Stand-in for the RTC engine's client (org.jaltavia.webrtc.sdk): clients of one process that join the same room id meet
// there; the member list, publications, messages and background music (WAV files) are handled on the engine thread.
package org.jaltavia.webrtc.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Process;
import android.os.SystemClock;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;
import org.jaltavia.webrtc.sdk.bean.VloudRoomInfo;

public class VloudClientImp extends VloudClient {
    public static class MessageInfo {
        public final String userId, msg;
        public final int seq, cmdid;

        MessageInfo(String userId, String msg, int seq, int cmdid) {
            this.userId = userId;
            this.msg = msg;
            this.seq = seq;
            this.cmdid = cmdid;
        }
    }

    /** One page of the other members; index counts pages from 0. */
    public static class UsersPageInfo {
        public final VloudUser[] users;
        public final int pageSize, index, total;

        UsersPageInfo(VloudUser[] users, int pageSize, int index, int total) {
            this.users = users;
            this.pageSize = pageSize;
            this.index = index;
            this.total = total;
        }
    }

    public static class UserRejoinedInfo {
        private final String userId, roomId;

        UserRejoinedInfo(String userId, String roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }

        @Override
        public String toString() {
            return userId + " joined " + roomId + " again elsewhere";
        }
    }

    static final int USER_PAGE_SIZE = 10;
    private static final int METHOD_SEND_MESSAGE = 1, METHOD_REFRESH_TOKEN = 2;
    private static final Map<String, List<VloudClientImp>> ROOMS = new HashMap<>(); // engine thread only

    private final VloudClientObserver observer;
    private final List<VloudStreamImp> streams = new CopyOnWriteArrayList<>();
    private final Map<Integer, Music> musics = new ConcurrentHashMap<>();
    private final Map<Integer, VloudMusicObserver> musicObservers = new ConcurrentHashMap<>();
    private String roomId, userId;
    private int messageSeq;
    volatile boolean micOn;
    volatile int reportIntervalMs = 2000;

    VloudClientImp(String proxyInfoUri, VloudClientObserver observer) {
        this.observer = observer;
        log("client for " + proxyInfoUri);
    }

    @Override public void AddDevice(VloudDevice device) { log("device " + device); }

    @Override public void statisticsStatus(boolean enable, int intervalMs, int level) { reportIntervalMs = enable ? intervalMs : 0; }

    @Override public void appToggleBackground(boolean background) { log(userId + " in background: " + background); }

    @Override public void setComments(String comments) { log(userId + " comments: " + comments); }

    @Override public void EnableVoiceEarMonitor(boolean enable) { log("ear monitor " + enable); }

    @Override public void SetVoiceEarMonitorVolume(int volume) { log("ear monitor volume " + volume); }

    @Override
    public void setSystemVolumeType(int type) {
        AudioManager audioManager = audioManager();
        if (audioManager != null) audioManager.setMode(type == 2 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    @Override
    public void joinRoom(JoinConfig config, String token) {
        engine().post(() -> {
            List<VloudClientImp> room = ROOMS.get(config.roomId);
            if (room == null) ROOMS.put(config.roomId, room = new ArrayList<>());
            for (VloudClientImp old : new ArrayList<>(room)) {
                if (old.userId.equals(config.userId)) {
                    room.remove(old);
                    old.observer.onUserRejoined(config.roomId, new UserRejoinedInfo(config.userId, config.roomId));
                }
            }
            roomId = config.roomId;
            userId = config.userId;
            log(userId + " joins " + roomId + " (" + config.platform + " " + config.version + ", " + config.customInfo + ")");
            observer.onConnect();
            observer.onRoomJoined(roomId, new VloudRoomInfo(roomId, room.size() + 1));
            VloudUser me = new VloudUser(userId, new VloudStream[0]);
            for (VloudClientImp member : room) member.observer.onParticipantJoin(roomId, me);
            room.add(this);
            sendUserList(USER_PAGE_SIZE, 0);
        });
    }

    @Override public void getUserList(int pageSize, int index) { engine().post(() -> sendUserList(pageSize, index)); }

    private void sendUserList(int pageSize, int index) {
        List<VloudClientImp> others = members();
        if (others == null) return;
        int from = Math.min(index * pageSize, others.size()), to = Math.min(from + pageSize, others.size());
        VloudUser[] users = new VloudUser[to - from];
        for (int i = from; i < to; i++) {
            VloudClientImp member = others.get(i);
            List<VloudStream> copies = new ArrayList<>();
            for (VloudStreamImp stream : member.streams) {
                if (stream.isPublished()) copies.add(stream.copyFor(this));
            }
            users[i - from] = new VloudUser(member.userId, copies.toArray(new VloudStream[0]));
        }
        observer.onUserList(roomId, new UsersPageInfo(users, pageSize, index, others.size()));
    }

    /** The other members of this client's room, or null outside a room; engine thread. */
    private List<VloudClientImp> members() {
        List<VloudClientImp> room = roomId == null ? null : ROOMS.get(roomId);
        if (room == null || !room.contains(this)) return null;
        List<VloudClientImp> others = new ArrayList<>(room);
        others.remove(this);
        return others;
    }

    @Override
    public void leaveRoom() {
        engine().post(() -> {
            List<VloudClientImp> others = members();
            String left = roomId;
            if (others == null) return;
            ROOMS.get(left).remove(this);
            if (others.isEmpty()) ROOMS.remove(left);
            roomId = null;
            for (VloudStreamImp stream : streams) stream.dropCopies();
            VloudUser me = new VloudUser(userId, new VloudStream[0]);
            for (VloudClientImp member : others) member.observer.onParticipantLeft(left, me);
            log(userId + " left " + left);
            observer.onLeaveRoom(left);
        });
    }

    /** Engine thread: hands each other member its copy of a new publication; false outside a room. */
    boolean announce(VloudStreamImp stream) {
        List<VloudClientImp> others = members();
        if (others == null) return false;
        for (VloudClientImp member : others) member.observer.onStreamPublished(stream.copyFor(member));
        return true;
    }

    void unannounce(VloudStreamImp copy) {
        observer.onStreamUnpublished(copy);
    }

    @Override
    public void refreshToken(String token) {
        engine().post(() -> {
            if (token == null || token.isEmpty()) {
                observer.onFailed(401, "invalid token", METHOD_REFRESH_TOKEN, null);
            } else {
                log(userId + " renewed its token");
            }
        });
    }

    @Override
    public void addStream(VloudStream stream) {
        ((VloudStreamImp) stream).client = this;
        streams.add((VloudStreamImp) stream);
    }

    @Override public void removeStream(VloudStream stream) { streams.remove(stream); }

    @Override
    public void sendMessage(int cmdId, String toUserId, String message) {
        engine().post(() -> {
            List<VloudClientImp> others = members();
            if (others == null) {
                observer.onFailed(404, "not in a room", METHOD_SEND_MESSAGE, null);
                return;
            }
            MessageInfo info = new MessageInfo(userId, message, ++messageSeq, cmdId);
            for (VloudClientImp member : others) {
                if (toUserId == null || toUserId.equals(member.userId)) member.observer.onMessage(roomId, info);
            }
        });
    }

    /** The microphone: without the record permission it fails to start, as AudioRecord would. */
    @Override
    public void startLocalAudio() {
        boolean allowed = appContext != null && appContext.checkPermission(Manifest.permission.RECORD_AUDIO,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        micOn = allowed;
        engine().post(() -> {
            if (!allowed && recordErrorCallback != null) recordErrorCallback.onWebRtcAudioRecordInitError("no RECORD_AUDIO permission");
            if (allowed && recordStateCallback != null) recordStateCallback.onWebRtcAudioRecordStart();
        });
        for (VloudStreamImp stream : streams) stream.changed();
    }

    @Override
    public void stopLocalAudio() {
        micOn = false;
        engine().post(() -> {
            if (recordStateCallback != null) recordStateCallback.onWebRtcAudioRecordStop();
        });
        for (VloudStreamImp stream : streams) stream.changed();
    }

    private final class Music {
        final VloudMusicParam param;
        final long durationMs;
        int loopsLeft;
        long positionMs, startedAt = SystemClock.elapsedRealtime();
        volatile boolean paused;
        volatile float speed = 1f;
        Runnable ticker;

        Music(VloudMusicParam param, long durationMs) {
            this.param = param;
            this.durationMs = durationMs;
            loopsLeft = Math.max(1, param.loopCount);
        }

        synchronized long position() {
            long now = SystemClock.elapsedRealtime();
            return paused ? positionMs : positionMs + (long) ((now - startedAt) * speed);
        }

        synchronized void moveTo(long ms, boolean pause) {
            positionMs = Math.max(0, Math.min(ms, durationMs));
            startedAt = SystemClock.elapsedRealtime();
            paused = pause;
        }

        void tick() {
            VloudMusicObserver o = musicObservers.get(param.id);
            if (position() >= durationMs && --loopsLeft > 0) moveTo(0, false);
            if (position() >= durationMs) {
                StopPlayMusic(param.id);
                if (o != null) o.onComplete(param.id, 0);
            } else if (o != null && !paused) {
                o.onPlayProgress(param.id, position(), durationMs);
            }
        }
    }

    @Override
    public void StartPlayMusic(VloudMusicParam param) {
        long duration = GetMusicDurationInMS(param.path);
        engine().post(() -> {
            VloudMusicObserver o = musicObservers.get(param.id);
            Music old = musics.remove(param.id);
            if (old != null) cancel(old.ticker);
            if (duration < 0) {
                if (o != null) o.onStart(param.id, -1);
                return;
            }
            Music music = new Music(param, duration);
            musics.put(param.id, music);
            log("music " + param.id + ": " + param.path + ", " + duration + " ms, published " + param.publish);
            if (o != null) o.onStart(param.id, 0);
            music.ticker = every(200, music::tick);
        });
    }

    @Override
    public void StopPlayMusic(int id) {
        Music music = musics.remove(id);
        if (music != null) engine().post(() -> cancel(music.ticker));
    }

    @Override
    public void PausePlayMusic(int id) {
        Music music = musics.get(id);
        if (music != null) music.moveTo(music.position(), true);
    }

    @Override
    public void ResumePlayMusic(int id) {
        Music music = musics.get(id);
        if (music != null) music.moveTo(music.position(), false);
    }

    @Override
    public void SeekMusicToPosInMS(int id, int positionMs) {
        Music music = musics.get(id);
        if (music != null) music.moveTo(positionMs, music.paused);
    }

    @Override
    public long GetMusicCurrentPosInMS(int id) {
        Music music = musics.get(id);
        return music == null ? 0 : Math.min(music.position(), music.durationMs);
    }

    /** Length of a PCM WAV file, -1 for anything else. */
    @Override
    public long GetMusicDurationInMS(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            int byteRate = ByteBuffer.wrap(header, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            boolean wav = new String(header, 0, 4, "US-ASCII").equals("RIFF") && new String(header, 8, 4, "US-ASCII").equals("WAVE");
            return wav && byteRate > 0 ? (file.length() - 44) * 1000 / byteRate : -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Override public void SetAllMusicVolume(int volume) { log("music volume " + volume); }

    @Override public void SetMusicObserver(int id, VloudMusicObserver observer) { musicObservers.put(id, observer); }

    @Override public void SetMusicPitch(int id, float pitch) { log("music " + id + " pitch " + pitch); }

    @Override public void SetMusicPlayoutVolume(int id, int volume) { log("music " + id + " playout volume " + volume); }

    @Override public void SetMusicPublishVolume(int id, int volume) { log("music " + id + " publish volume " + volume); }

    /** Playback speed: the position moves this many times as fast. */
    @Override
    public void SetMusicSpeedRate(int id, float speedRate) {
        Music music = musics.get(id);
        if (music != null) {
            music.moveTo(music.position(), music.paused);
            music.speed = speedRate;
        }
    }
}
