/*
 * Groups the interface's types as nested members: enums, two of which give an int form equal to
 * their ordinal; parameter holders with public mutable fields and defaults; and an immutable
 * volume record.
 */
package org.jaltavia.sdk;

/**
 * Types of the BRTC interface: enums, join parameters and small value classes.
 */
public class BRTCDef {
    /** The value equals the ordinal: Big 0, Small 1, Sub 2. */
    public enum BRTCVideoStreamType {
        /**
         * The order here fixes the values: reordering or inserting constants changes getValue and
         * fromInt for every caller.
         */
        BRTCVideoStreamTypeBig, BRTCVideoStreamTypeSmall, BRTCVideoStreamTypeSub;

        public int getValue() {
            return ordinal();
        }

        public static BRTCVideoStreamType fromInt(int value) {
            // Out-of-range input falls back to Big without throwing: fromInt(1) is Small, while
            // fromInt(5) or fromInt(-1) is Big.
            return value >= 0 && value < values().length ? values()[value] : BRTCVideoStreamTypeBig;
        }
    }

    public enum BRTCLogLevel {
        BRTCLogLevelVerbose, BRTCLogLevelDebug, BRTCLogLevelInfo, BRTCLogLevelWarn, BRTCLogLevelError, BRTCLogLevelNone
    }

    public enum BRTCRoleType { BRTCRoleAnchor, BRTCRoleAudience }

    public enum BRTCVideoQosPreference { BRTCVideoQosPreferenceSmooth, BRTCVideoQosPreferenceClear }

    public enum BRTCAudioQuality {
        BRTCAudioQualityDefault, BRTCAudioQualityMusic;

        /**
         * Also the ordinal: Default 0, Music 1, so order matters here too.
         */
        public int getValue() {
            return ordinal();
        }
    }

    public enum BRTCVideoRotation { BRTCVideoRotation_0, BRTCVideoRotation_90, BRTCVideoRotation_180, BRTCVideoRotation_270 }

    /** Whether the encoded picture follows the gravity sensor. */
    public enum BRTCGSensorMode { BRTC_GSENSOR_MODE_DISABLE, BRTC_GSENSOR_MODE_UIFIXLAYOUT }

    public enum BRTCVideoFillMode { BRTCVideoFillMode_Fill, BRTCVideoFillMode_Fit }

    public enum BRTCVideoMirrorType { BRTCVideoMirrorTypeEnable, BRTCVideoMirrorTypeDisable }

    public enum BRTCAudioRoute { BRTCAudioModeSpeakerphone, BRTCAudioModeEarpiece }

    public enum BRTCSystemVolumeType { BRTCSystemVolumeTypeAuto, BRTCSystemVolumeTypeMedia, BRTCSystemVolumeTypeVOIP }

    public enum BRTC_EXIT_ROOM_REASON { ACTIVE, CLOSED, EVICTED, REJOIN }

    public enum BRTC_REMOTE_USER_LEAVE_REASON { ACTIVE, EVICTED }

    /**
     * Filled by the caller; userId, roomId and token stay null until set, and role starts as
     * Anchor.
     */
    public static class BRTCParams {
        public String userId;
        public String roomId;
        public String token;
        public BRTCRoleType role = BRTCRoleType.BRTCRoleAnchor;
    }

    /**
     * preference starts as Smooth.
     */
    public static class BRTCNetworkQosParam {
        public BRTCVideoQosPreference preference = BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth;
    }

    /** A user's volume, 0 to 100. */
    public static class BRTCVolumeInfo {
        public final String userId;
        public final int volume;

        /**
         * Both fields are final, and the constructor stores volume without checking its range.
         */
        public BRTCVolumeInfo(String userId, int volume) {
            this.userId = userId;
            this.volume = volume;
        }
    }
}
