// Stand-in for the RTC engine's room information (org.jaltavia.webrtc.sdk.bean).
package org.jaltavia.webrtc.sdk.bean;

public class VloudRoomInfo {
    private final String roomId;
    private final int userCount;

    public VloudRoomInfo(String roomId, int userCount) {
        this.roomId = roomId;
        this.userCount = userCount;
    }

    @Override
    public String toString() {
        return "VloudRoomInfo(" + roomId + ", users " + userCount + ")";
    }
}
