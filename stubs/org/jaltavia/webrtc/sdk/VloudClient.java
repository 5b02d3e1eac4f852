// Stand-in for the RTC engine's client (org.jaltavia.webrtc.sdk): process-wide settings and the client API; one engine
// thread carries every event, and settings the stand-in cannot act on go to the native log.
package org.jaltavia.webrtc.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.audio.JavaAudioDeviceModule;
import org.jaltavia.webrtc.sdk.bean.JoinConfig;

public abstract class VloudClient {
    public enum VideoLowQualityType { BALANCED }

    private static Handler engine;
    static volatile Context appContext;
    static volatile int microphoneVolume = 100;
    private static volatile int speakerVolume = 100;
    static volatile JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback;
    static volatile JavaAudioDeviceModule.AudioRecordStateCallback recordStateCallback;
    private static final VloudBeautyManager BEAUTY_MANAGER = new VloudBeautyManager();

    public static VloudClient create(String proxyInfoUri, VloudClientObserver observer) {
        return new VloudClientImp(proxyInfoUri, observer);
    }

    public static void initGlobals(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void uninitGlobals() {
        log("globals released");
    }

    public static void setLoggable(Loggable loggable, Logging.Severity severity) {
        Logging.injectLoggable(loggable, severity);
    }

    public static void addFieldTrails(String trial) { log("field trial " + trial); }

    public static void setOpusEncodeRedundancy(int redundancy) { log("opus redundancy " + redundancy); }

    public static void setVideoAdapter(VideoLowQualityType type) { log("video adapter " + type); }

    public static void setAcousticEchoCanceler(boolean on) { log("built-in AEC " + on); }

    public static void setNoiseSuppressor(boolean on) { log("built-in NS " + on); }

    public static void setAutomaticGainControl(boolean on) { log("built-in AGC " + on); }

    public static void setToggleAudioSource(boolean on) { log("toggle audio source " + on); }

    public static void setVideoDecoderWHLimit(int width, int height) { log("hardware decoder limit " + width + "x" + height); }

    public static void addVideoDecoderLimitInfo(String codec, int maxCount) { log("hardware decoders " + codec + " at most " + maxCount); }

    public static void processLocalAudioDataDump(String command) { log("audio dump: " + command); }

    /** The capture volume new local streams start with. */
    public static void setMicrophoneVolume(int volume) { microphoneVolume = volume; }

    /** The playout volume, 0 to 100, on either route. */
    public static void setSpeakerVolume(int volume) { speakerVolume = volume; }

    public static int getSpeakerVolume(boolean speakerphone) { return speakerVolume; }

    public static void setSpeakerPhoneOn(boolean on) {
        AudioManager audioManager = audioManager();
        if (audioManager != null) audioManager.setSpeakerphoneOn(on);
    }

    public static void setRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback c) { recordErrorCallback = c; }

    public static void setRecordStateCallback(JavaAudioDeviceModule.AudioRecordStateCallback c) { recordStateCallback = c; }

    public static void setTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback c) { }

    public static void setTrackStateCallback(JavaAudioDeviceModule.AudioTrackStateCallback c) { }

    public static VloudBeautyManager getVloudBeautyManager() { return BEAUTY_MANAGER; }

    public abstract void AddDevice(VloudDevice device);

    public abstract void statisticsStatus(boolean enable, int intervalMs, int level);

    public abstract void appToggleBackground(boolean background);

    public abstract void joinRoom(JoinConfig config, String token);

    public abstract void leaveRoom();

    public abstract void refreshToken(String token);

    public abstract void getUserList(int pageSize, int index);

    public abstract void addStream(VloudStream stream);

    public abstract void removeStream(VloudStream stream);

    /** To one user, or to everyone else in the room when toUserId is null. */
    public abstract void sendMessage(int cmdId, String toUserId, String message);

    public abstract void setComments(String comments);

    /** 1 media, 2 voice call. */
    public abstract void setSystemVolumeType(int type);

    public abstract void startLocalAudio();

    public abstract void stopLocalAudio();

    public abstract void EnableVoiceEarMonitor(boolean enable);

    public abstract void SetVoiceEarMonitorVolume(int volume);

    public abstract void StartPlayMusic(VloudMusicParam param);

    public abstract void StopPlayMusic(int id);

    public abstract void PausePlayMusic(int id);

    public abstract void ResumePlayMusic(int id);

    public abstract void SeekMusicToPosInMS(int id, int positionMs);

    public abstract long GetMusicCurrentPosInMS(int id);

    public abstract long GetMusicDurationInMS(String path);

    public abstract void SetAllMusicVolume(int volume);

    public abstract void SetMusicObserver(int id, VloudMusicObserver observer);

    public abstract void SetMusicPitch(int id, float pitch);

    public abstract void SetMusicPlayoutVolume(int id, int volume);

    public abstract void SetMusicPublishVolume(int id, int volume);

    public abstract void SetMusicSpeedRate(int id, float speedRate);

    static synchronized Handler engine() {
        if (engine == null) {
            HandlerThread thread = new HandlerThread("VloudEngine");
            thread.start();
            engine = new Handler(thread.getLooper());
        }
        return engine;
    }

    static Runnable every(int intervalMs, Runnable body) {
        Runnable[] task = new Runnable[1];
        task[0] = () -> {
            body.run();
            engine().postDelayed(task[0], intervalMs);
        };
        engine().postDelayed(task[0], intervalMs);
        return task[0];
    }

    static Runnable cancel(Runnable task) {
        if (task != null) engine().removeCallbacks(task);
        return null;
    }

    static AudioManager audioManager() {
        Context context = appContext;
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static void log(String message) {
        Logging.report(Logging.Severity.LS_INFO, "vld_client", message);
    }
}
