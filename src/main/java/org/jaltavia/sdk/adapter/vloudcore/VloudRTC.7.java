package org.jaltavia.sdk.adapter.vloudcore;
import android.os.Build;
import android.os.Handler;

import com.baijiayun.HardwareVideoEncoderFactory;
import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;

import annotations.ReactModuleName;
import java.util.Iterator;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.adapter.utils.HandlerManager;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.utils.LogConverter;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that forwards BRTC calls to VloudClient. Most calls are posted to one shared handler so
 * that they run in order on its thread. Calls made before joinRoom has obtained that handler are
 * dropped.
 */
public class VloudRTC extends ABRTC {
    private VloudClient client;
    private BRTCScreenCapture screenCapture;
    private LocalStreamWrapper localStreams;

    private CameraCaptureWrapper cameraCaptureWrapper;
    private boolean isAudioAllMute;
    private BRTCSendAudioConfig audioConfig = new BRTCSendAudioConfig();
    private boolean enableVideoColored;
    private BRTCSendVideoConfig.VideoCodec chooseCodec = BRTCSendVideoConfig.VideoCodec.H264;// Default codec is h264.
    private BRTCDef.BRTCRoleType roleType = BRTCDef.BRTCRoleType.BRTCRoleAnchor; //主播 or 观众, 默认是主播
    private String cameraEnumType;
    private boolean cameraToTexture;
    private VloudStream.EncMirrorMode videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;
    private String comments;

    private boolean enableNativeLog;
    private BRTCDef.BRTCLogLevel nativeLogLevel;
    /**
     * False means the earpiece is used until setAudioRoute selects the speakerphone.
     */
    private boolean isSpeakerOn = false;

    public boolean isCameraAutoFocusEnable() {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.isCameraAutoFocusEnable();
    }

    @Override
    public boolean isCameraTorchSupported() {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return cameraCaptureWrapper != null && cameraCaptureWrapper.isCameraZoomSupported();
    }

    public boolean isFrontCamera() {
        // With no camera wrapper, the front camera is reported.
        CameraCaptureWrapper.CameraFacing cameraFacing =
                cameraCaptureWrapper == null ? CameraCaptureWrapper.CameraFacing.FRONT : cameraCaptureWrapper.getCameraFacing();
        return cameraFacing == CameraCaptureWrapper.CameraFacing.FRONT;
    }


    @Override
    public void joinRoom(BRTCDef.BRTCParams params) {
        // The shared handler and thread are fetched only on the first join, and later joins reuse
        // them. If the manager has no handler, the join is dropped.
        if (handlerThread != null) {
            LogUtil.i("BRTC-Impl", "joinRoom, handlerThread = " + handlerThread + "-" + handlerThread.getThreadId());
        } else {
            handler = HandlerManager.Instance().getVloudJava();
            handlerThread = HandlerManager.Instance().getVloudJavaThread();
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> joinRoomWithParams(params));
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteAudio: " + mute);
        if (handler == null) {
            return;
        }
        handler.post(() -> muteAllRemoteAudio2(mute));
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteVideoStreams: " + mute);
        if (handler == null) {
            return;
        }
        handler.post(() -> muteAllRemoteVideo(mute));
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local audio: " + mute);
        if (handler == null) {
            return;
        }
        // An audience member may still mute; only unmuting is refused.
        if (roleType == BRTCDef.BRTCRoleType.BRTCRoleAudience && !mute) {
            //观众角色不允许取消静音
            return;
        }
        handler.post(() -> muteLocalAudioInternal(mute));
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute local video: " + mute);
        if (handler == null) {
            return;
        }
        // As with audio, an audience member may only mute, not unmute.
        if (roleType == BRTCDef.BRTCRoleType.BRTCRoleAudience && !mute) {
            //观众角色不允许取消静音
            return;
        }
        handler.post(() -> muteLocalVideo2(mute));
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        LogUtil.i("BRTC-Impl", "muteRemoteAudio: uid:" + userId + ", mute:" + mute + ", isAudioAllMute:" + isAudioAllMute);
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "mute remote audio(" + userId + "): " + mute + ", " + isAudioAllMute);

        if (handler == null) {
            return;
        }
        handler.post(() -> muteRemoteAudioStream(userId, mute));
    }

    @Override
    public void muteRemoteVideoStream(String userId, boolean mute) {
        // A plain mute affects only the big stream type.
        muteRemoteVideoStreamByType(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig.ordinal(), userId, mute);
    }

    public void pausePlayMusic(int id) {
        // Both the client and the handler must exist; otherwise the call does nothing.
        if (client == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> pausePlayMusic2(id));
    }

    @Override
    public void pauseScreenCapture() {
        // A capture that is missing or not enabled is ignored, and no pause event is sent.
        if (screenCapture == null || !screenCapture.isEnabled()) {
            return;
        }
        screenCapture.pause();
        getEventHandler().onScreenCapturePaused();
    }

    @Override
    public void removeLocalPreview(BRTCVideoView view) {
        if (!checkVideoViewType(view)) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> removeLocalCanvas(view));
    }

    @Override
    public void removeRemoteView(String streamId, int streamType, BRTCVideoView view) {
        if (!checkVideoViewType(view)) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> removeRemoteCanvas(streamId, streamType, view));
    }

    @Override
    public void renewToken(@ReactModuleName String userSig) {
        // Runs on the caller's thread instead of being posted to the handler.
        client.refreshToken(userSig);
    }

    public void resumePlayMusic(int id) {
        if (client == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(() -> resumePlayMusic2(id));
    }

    @Override
    public void resumeScreenCapture() {
        // Same rule as pausing: resume and its event happen only for an enabled capture.
        if (screenCapture == null || !screenCapture.isEnabled()) {
            return;
        }
        screenCapture.resume();
        getEventHandler().onScreenCaptureResumed();
    }

    public void seekMusicToPosInMS(int id, int timeInMs) {
        if (null != client) {
            // Calls the client directly rather than through the handler, unlike pause and resume.
            client.SeekMusicToPosInMS(id, timeInMs);
        }
    }

    @Override
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // The reliable and ordered flags are not used. The bytes are decoded with the platform
        // default charset, and the result is always true.
        client.sendMessage(cmdID, null, new String(data));
        return true;
    }

    @Override
    public boolean sendSEIMsg(byte[] seiData, int repeatCount) {
        // Returns true whether or not the message was queued.
        if(handler!= null){
            handler.post(() -> sendSeiMessage(seiData,repeatCount));
        }
        return true;
    }

    public void setAllMusicVolume(int volume) {
        if (null != client) {
            client.SetAllMusicVolume(volume);
        }
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        if (handler == null) {
            return;
        }
        handler.post(() -> setAudioCaptureVolume2(volume));
    }

    @Override
    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        if (handler == null) {
            return;
        }
        handler.post(() -> setAudioEncoderConfig(config));
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "Set audio playout volume: " + volume);
        // A static setting that applies without a client or a handler.
        VloudClient.setSpeakerVolume(volume);
    }

    @Override
    public void setAudioRoute(BRTCDef.BRTCAudioRoute route) {
        Logging.report(Logging.Severity.LS_INFO, "VloudRTC", "setAudioRoute: " + route.name());
        // Routes other than these two leave the previous speaker state, which is still applied
        // again.
        switch (route) {
            case BRTCAudioModeSpeakerphone:
                isSpeakerOn = true;
                break;
            case BRTCAudioModeEarpiece:
                isSpeakerOn = false;
                break;
        }
        VloudClient.setSpeakerPhoneOn(isSpeakerOn);
    }

    @Override
    public void setExtraParameters(String paramStr) {
        // Null or empty input changes nothing.
        if (paramStr == null || paramStr.isEmpty()) {
            return;
        }

        // A string taken by processDebugParams is not parsed as JSON at all.
        if (processDebugParams(paramStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every top-level value is read as an object, so a top-level value that is not an
                // object throws to the outer catch and stops the loop; keys handled before it stay
                // applied and later keys are skipped.
                Object value = jsonObject.getJSONObject(key);
                LogUtil.i("BRTC-Impl", "extParams, (" + key + ")=(" + value.toString() + ")");

                // Keys are matched without regard to case, and each key is tested against every
                // section below.
                if (key.compareToIgnoreCase("brtc.audio.config") == 0) {
                    if (audioConfig == null) {
                        audioConfig = new BRTCSendAudioConfig();
                    }
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;
                        if (jsobjValue.has("aec")) {
                            audioConfig.enableAec = jsobjValue.getBoolean("aec");
                        }

                        if (jsobjValue.has("ns")) {
                            audioConfig.enableNs = jsobjValue.getBoolean("ns");
                        }

                        if (jsobjValue.has("agc")) {
                            audioConfig.enableAgc = jsobjValue.getBoolean("agc");
                        }

                        if (jsobjValue.has("highpass_filter")) {
                            audioConfig.enableHighpassFilter = jsobjValue.getBoolean("highpass_filter");
                        }

                        if (jsobjValue.has("daaec")) {
                            audioConfig.enableDaAec = jsobjValue.getBoolean("daaec");
                        }

                        if (jsobjValue.has("builtInaec")) {
                            // The built-in switches go straight to the static client settings and
                            // take effect at once. The audioConfig fields above are only stored.
                            VloudClient.setAcousticEchoCanceler(jsobjValue.getBoolean("builtInaec"));
                        }

                        if (jsobjValue.has("builtInns")) {
                            VloudClient.setNoiseSuppressor(jsobjValue.getBoolean("builtInns"));
                        }

                        if (jsobjValue.has("builtInagc")) {
                            VloudClient.setAutomaticGainControl(jsobjValue.getBoolean("builtInagc"));
                        }

                        if (jsobjValue.has("aec_dump_enable")) {
                            audioConfig.enableAecDumpFile = jsobjValue.getBoolean("aec_dump_enable");
                        }

                        if (jsobjValue.has("agc2")) {
                            audioConfig.enableAgc2 = jsobjValue.getBoolean("agc2");
                        }

                        if (jsobjValue.has("agc2_gain_db")) {
                            audioConfig.valueAgc2GainDb = jsobjValue.getInt("agc2_gain_db");
                        }

                        if (jsobjValue.has("android_builtinaec_whitelist")) {
                            JSONArray array = jsobjValue.getJSONArray("android_builtinaec_whitelist");
                            if (array instanceof JSONArray) {
                                for (int i = 0; i < array.length(); i++) {
                                    String whiteUser = array.getString(i);
                                    if (whiteUser != null) {
                                        // The device id is manufacturer and model joined with no
                                        // space, e.g. "Acme" + "X1" gives "AcmeX1". A match forces
                                        // the built-in AEC on even if "builtInaec" above set it
                                        // off, because this runs afterwards.
                                        if (whiteUser.equals(Build.MANUFACTURER + Build.MODEL)) {
                                            // Forcely enable SC AEC for this device.
                                            VloudClient.setAcousticEchoCanceler(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("android_daaec_blacklist")) {
                            JSONArray array = jsobjValue.getJSONArray("android_daaec_blacklist");
                            if (array instanceof JSONArray) {
                                for (int i = 0; i < array.length(); i++) {
                                    String whiteUser = array.getString(i);
                                    if (whiteUser != null) {
                                        // This runs after "daaec" is read, so a listed device ends
                                        // with DA AEC off even when "daaec" is true. Devices that
                                        // are not listed keep whatever "daaec" set.
                                        if (whiteUser.equals(Build.MANUFACTURER + Build.MODEL)) {
                                            // Forcely disable DA AEC for this device.
                                            audioConfig.enableDaAec = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("android_audio_source_whitelist")) {
                            JSONArray array = jsobjValue.getJSONArray("android_audio_source_whitelist");
                            if (array instanceof JSONArray) {
                                for (int i = 0; i < array.length(); i++) {
                                    String whiteUser = array.getString(i);
                                    if (whiteUser != null) {
                                        // Unlike the two lists above, this one matches the model
                                        // alone, without the manufacturer.
                                        if (whiteUser.equals(Build.MODEL)) {
                                            // Forcely toggle the audio source for this device.
                                            VloudClient.setToggleAudioSource(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("sdk_default_microphone_volume")) {
                            VloudClient.setMicrophoneVolume(jsobjValue.getInt("sdk_default_microphone_volume"));
                        }

                        if (jsobjValue.has("sdk_default_speaker_volume")) {
                            VloudClient.setSpeakerVolume(jsobjValue.getInt("sdk_default_speaker_volume"));
                        }

                    }
                    LogUtil.i("BRTC-Impl", "Set extra audio params, current config: " + audioConfig.toString());
                }

                if (key.compareToIgnoreCase("brtc.video.params") == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;

                        if (jsobjValue.has("local_mirror")) {
                            int localMirror = jsobjValue.getInt("local_mirror");
                            // Clamps into the range from NONE to HORIZONTAL_VERTICAL so the
                            // values() lookup below stays in bounds, e.g. -1 becomes NONE and 9
                            // becomes HORIZONTAL_VERTICAL.
                            localMirror = Math.max(localMirror, InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE.ordinal());
                            localMirror = Math.min(localMirror, InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL.ordinal());
                            InternalConstant.BRTC_VIDEO_MIRROR_MODE mode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.values()[localMirror];
                            setLocalViewMirror(mode);
                        }

                        if (jsobjValue.has("enc_mirror")) {
                            int encodeMirror = jsobjValue.getInt("enc_mirror");
                            // Values other than 0 to 3 keep the previous mode, but that mode is
                            // still pushed to the live stream below.
                            if (encodeMirror == 0) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;
                            } else if (encodeMirror == 1) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.HORIZON_MIRROR;
                            } else if (encodeMirror == 2) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.VERTICAL_MIRROR;
                            } else if (encodeMirror == 3) {
                                videoEncodeMirrorMode = VloudStream.EncMirrorMode.HORIZON_VERTICAL_MIRROR;
                            }
                            VloudStream vloudStream;
                            // Only the big stream of an existing local stream is updated now;
                            // otherwise the mode is only kept in the field.
                            if (localStreams != null
                                    && (vloudStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig)) != null) {
                                vloudStream.setVideoEncoderMirror(videoEncodeMirrorMode);
                            }
                        }

                        if (jsobjValue.has("codec_name")) {
                            int codecName = jsobjValue.getInt("codec_name");
                            // Only 0 and 1 are recognised; any other number leaves the previous
                            // codec choice.
                            if (codecName == 0) {
                                chooseCodec = BRTCSendVideoConfig.VideoCodec.H264;
                            } else if (codecName == 1) {
                                chooseCodec = BRTCSendVideoConfig.VideoCodec.VP8;
                            }
                        }

                        try {
                            // This reads the array without checking that the key exists, so a
                            // missing key throws here; the local catch keeps that to a warning and
                            // parsing continues.
                            JSONArray modelArray = jsobjValue.getJSONArray("android_hardware_encode_blacklist");
                            if (modelArray != null && modelArray instanceof JSONArray) {
                                for (int i = 0; i < modelArray.length(); i++) {
                                    String modelName = modelArray.getString(i);
                                    if (!HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.contains(modelName)) {
                                        // This adds to a static list that is shared by the whole
                                        // process. Nothing here ever removes an entry, and the
                                        // contains check keeps repeated calls from adding
                                        // duplicates.
                                        HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.add(modelName);
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            LogUtil.w("BRTC-Impl", "Error occurs" +
                                    "when parsing json array: android_hardware_encode_blacklist");
                        }

                        if (jsobjValue.has("camera_enum_type")) {
                            try {
                                JSONObject cameraTypeObject = jsobjValue.getJSONObject("camera_enum_type");
                                cameraEnumType = cameraTypeObject.getString("type");
                                cameraToTexture = cameraTypeObject.getBoolean("to_texture");
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                LogUtil.w("BRTC-Impl", "Error occurs" +
                                        " when parsing json value: camera_enum_type");
                                // Any parse failure falls back to these defaults. This includes a
                                // valid "type" followed by a bad "to_texture", which also
                                // overwrites the type just read.
                                cameraEnumType = "camera2";
                                cameraToTexture = true;
                            }
                        }

                        // Width and height are both required; if either is missing, only a warning
                        // is logged.
                        if (jsobjValue.has("video_hw_decoder_limit")) {
                            try {
                                JSONObject videoDecoderHWLimitObject = jsobjValue.getJSONObject("video_hw_decoder_limit");
                                int videoHWDecoderLimitWidth = videoDecoderHWLimitObject.getInt("width");
                                int videoHWDecoderLimitHeight = videoDecoderHWLimitObject.getInt("height");
                                VloudClient.setVideoDecoderWHLimit(videoHWDecoderLimitWidth, videoHWDecoderLimitHeight);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                LogUtil.w("BRTC-Impl", "Error occurs" +
                                        " when parsing json value: video_hw_decoder_limit");
                            }
                        }
                    }
                }

                if (key.compareToIgnoreCase("brtc.field.trials") == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;
                        Iterator<String> fieldNames = jsobjValue.keys();
                        while (fieldNames.hasNext()) {
                            String fieldKey = fieldNames.next();
                            if (jsobjValue.has(fieldKey)) {
                                String fieldValue = jsobjValue.getString(fieldKey);
                                LogUtil.i("BRTC-Impl", "Add field trial: " + fieldKey + ", value:" + fieldValue);
                                // Name and value are joined with nothing between them, so any
                                // separator must be part of the value: name "A" with value "/B/"
                                // gives "A/B/".
                                VloudClient.addFieldTrails(fieldKey + fieldValue);
                            }
                        }
                    }
                }

                if (key.compareToIgnoreCase("brtc.global.config") == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject jsobjValue = (JSONObject) value;
                        if (jsobjValue.has("native_log")) {
                            // A "native_log" value that is not an object throws to the outer
                            // catch.
                            Object nativeLogObject = jsobjValue.getJSONObject("native_log");
                            if (nativeLogObject instanceof JSONObject) {
                                JSONObject nativeLogJSObject = (JSONObject) nativeLogObject;
                                Iterator<String> nativeLogKeys = nativeLogJSObject.keys();
                                while (nativeLogKeys.hasNext()) {
                                    String nativeLogKey = nativeLogKeys.next();
                                    // Sub-keys are matched without regard to case. The values are
                                    // only stored in fields here.
                                    if (nativeLogKey.compareToIgnoreCase("enable") == 0) {
                                        enableNativeLog = nativeLogJSObject.getBoolean(nativeLogKey);
                                    } else if (nativeLogKey.compareToIgnoreCase("level") == 0) {
                                        int nativeLogLevelInt = nativeLogJSObject.getInt(nativeLogKey);
                                        BRTCDef.BRTCLogLevel nativeLogLevel = LogConverter.convertIntToBRTCLogLevel(nativeLogLevelInt);
                                        this.nativeLogLevel = nativeLogLevel;
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("hw_dec_limit")) {
                            JSONArray hwDecoderLimitArray = jsobjValue.getJSONArray("hw_dec_limit");
                            if (hwDecoderLimitArray instanceof JSONArray) {
                                for (int i = 0; i < hwDecoderLimitArray.length(); i++) {
                                    // Each entry needs "Codec" and "MaxCount" with exactly this
                                    // case. A missing one throws to the outer catch and aborts all
                                    // remaining parameters, not just this array.
                                    JSONObject hwDecoderLimitObject = hwDecoderLimitArray.getJSONObject(i);
                                    if (hwDecoderLimitObject instanceof JSONObject) {
                                        String codecName = hwDecoderLimitObject.getString("Codec");
                                        int maxCount = hwDecoderLimitObject.getInt("MaxCount");
                                        LogUtil.i("BRTC-Impl", "Set video hardware decoder max instance count: " + codecName + "," + maxCount);
                                        VloudClient.addVideoDecoderLimitInfo(codecName, maxCount);
                                    }
                                }
                            }
                        }

                        if (jsobjValue.has("debug_view_back_color")) {
                            enableVideoColored = jsobjValue.getBoolean("debug_view_back_color");
                        }
                    }
                }

                if (key.compareToIgnoreCase("brtc.app.config") == 0) {
                    Object appConfig = jsonObject.getJSONObject(key);
                    if (appConfig instanceof JSONObject) {
                        JSONObject appConfigJSObject = (JSONObject) appConfig;
                        if (appConfigJSObject.has("comments")) {
                            String appComments = appConfigJSObject.getString("comments");
                            comments = appComments;
                            // The comment is stored either way, and it is pushed to the client now
                            // only if one exists.
                            if (client != null) {
                                client.setComments(appComments);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int setFocusPosition(int x, int y) {
        // 0 is returned when no camera wrapper exists.
        if (cameraCaptureWrapper == null) {
            return 0;
        }
        return cameraCaptureWrapper.setFocusPosition(x, y);
    }




}
