// Stand-in for the RTC engine's client observer (org.jaltavia.webrtc.sdk).
package org.jaltavia.webrtc.sdk;

import org.jaltavia.webrtc.sdk.bean.VloudRoomInfo;

public interface VloudClientObserver {
    void onClientStateChanged(int state, String error);

    void onFailed(int errorCode, String error, int methodID, String mToken);

    void OnRoomError(String msg);

    void onConnect();

    void onDisConnect();

    void onReConnect();

    void onReConnectFailed();

    void onTryToReConnect();

    void onConnectFailed(int retCode, String errMsg);

    void onConnectLost();

    void onLeaveRoom(String roomID);

    void onRoomClosed(String roomID);

    void onRoomJoined(String roomID, VloudRoomInfo roomInfo);

    void onMessage(String roomID, VloudClientImp.MessageInfo messageInfo);

    void onParticipantJoin(String roomID, VloudUser user);

    void onParticipantLeft(String roomID, VloudUser user);

    void onStreamPublished(VloudStream stream);

    void onStreamUnpublished(VloudStream stream);

    void onEvicted(String roomID, VloudUser user);

    void onUserList(String roomID, VloudClientImp.UsersPageInfo usersPageInfo);

    void onUserRejoined(String roomID, VloudClientImp.UserRejoinedInfo userRejoinedInfo);
}
