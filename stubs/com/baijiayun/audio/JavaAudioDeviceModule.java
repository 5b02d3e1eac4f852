// Stand-in for the WebRTC fork's JavaAudioDeviceModule (com.baijiayun.audio): the audio device callback types.
package com.baijiayun.audio;

public class JavaAudioDeviceModule {
    /**
     * Both enums are empty here, so no code value exists; WebRTC's hold start-exception and
     * state-mismatch codes.
     */
    public enum AudioRecordStartErrorCode { }

    public enum AudioTrackStartErrorCode { }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String message);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode code, String message);

        void onWebRtcAudioRecordError(String message);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String message);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode code, String message);

        void onWebRtcAudioTrackError(String message);

        void onWebRtcAudioTrackRun();
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();

        void onWebRtcAudioRecordMicConflict(int source);
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }
}
