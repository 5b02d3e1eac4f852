package org.jaltavia.sdk.adapter.vloudcore;
import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;
import f.v0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ABRTC;
import org.jaltavia.sdk.adapter.BRTCInternalParams;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.sdk.utils.TransErrorCode;
import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudClientImp;
import org.jaltavia.webrtc.sdk.VloudClientObserver;
import org.jaltavia.webrtc.sdk.VloudStream;
import org.jaltavia.webrtc.sdk.VloudStreamImp;
import org.jaltavia.webrtc.sdk.VloudStreamObserver;
import org.jaltavia.webrtc.sdk.VloudUser;
import org.jaltavia.webrtc.sdk.bean.VloudRoomInfo;
import org.jaltavia.webrtc.sdk.bean.VloudStreamConfig;
import org.jaltavia.webrtc.sdk.stats.VloudStatsReport;

/**
 * Adapts the ABRTC interface onto VloudClient. Native callbacks that change state are posted to
 * the work thread, and the process methods assert they run there.
 */
public class VloudRTC extends ABRTC {

    private VloudClient client;
    /**
     * Keyed by user id. ConcurrentHashMap rejects null keys, so ids must be non-null; empty ids
     * are skipped before insertion.
     */
    private final Map<String, BRTCVloudStreamWrapper> remoteUsers = new ConcurrentHashMap<>();

    private LocalStreamWrapper localStreams;

    private long reportVolumeTs;

    private long roomEnterTime;// 进入房间的时间戳

    private boolean isAudioAllMute;
    private boolean isVideoAllMute;

    private boolean inRoom;

    /**
     * Set while the local stream is torn down after a room error. It is cleared once
     * processRoomError() rebuilds the stream on the next join.
     */
    private boolean isRoomErroring;

    /**
     * A snapshot of the big local stream and its canvases taken before a room error releases them,
     * used to restore mute state and views.
     */
    private BRTCStream oldBRTCStream;
    private List<BRTCVideoView> oldCanvasList;

    /**
     * Retry counters for camera recovery, each capped at 10 and reset by the first camera frame.
     */
    private int cameraErrorRecoveryCount;
    private int cameraFreezedRetryCount;

    private boolean enableAudioVolume;
    private int audioVolumeIntervalMs;
    private final Runnable statisticsProcess = () -> timerStatistics();
    private BRTCDef.BRTCLogLevel nativeLogLevel = BRTCDef.BRTCLogLevel.BRTCLogLevelInfo;
    private int mVideoBitmapFps = 5;

    /**
     * Track add and remove events from remote and local streams, all funnelled through
     * avTrackChanged.
     */
    public enum MEDIATRACK_EVENT_TYPE {
        VIDEO_TRACK_ADDED,
        VIDEO_TRACK_REMOVED,
        AUDIO_TRACK_ADDED,
        AUDIO_TRACK_REMOVED
    }

    private VloudClientObserver clientObserver = new VloudClientObserver() {
        @Override
        public void onClientStateChanged(int state, String error) {
            LogUtil.d("BRTC-ClientObserver", "onClientStateChanged: code-" + state + ", msg-" + error);
        }

        @Override
        public void onFailed(int errorCode, String error, int methodID, String mToken) {
            LogUtil.e("BRTC-ClientObserver", "onFailed(): code:" + errorCode + ", msg: " + error + ", methodId: " + methodID + ", streamId: " + mToken);
            reportError(TransErrorCode.TranErrorCodeFromFailedCode(errorCode), error);
        }

        @Override
        public void OnRoomError(String msg) {
            LogUtil.e("BRTC-ClientObserver", "Room error msg: " + msg);
            // With no handler the room error is only logged and the local stream is not torn down.
            if (handler != null) {
                handler.post(() -> processRoomError(msg));
            }
        }

        @Override
        public void onConnect() {
            LogUtil.i("BRTC-ClientObserver", "Connected");
        }

        @Override
        public void onDisConnect() {
            LogUtil.i("BRTC-ClientObserver", "Disconnect");
        }

        @Override
        public void onReConnect() {
            LogUtil.i("BRTC-ClientObserver", "Reconnect finish");
            getEventHandler().onConnectionRecovery();
        }

        @Override
        public void onReConnectFailed() {
            LogUtil.e("BRTC-ClientObserver", "Reconnect failed");
            reportError(-3309);
        }

        @Override
        public void onTryToReConnect() {
            LogUtil.i("BRTC-ClientObserver", "onTryToReConnect");
            getEventHandler().onTryToReconnect();
        }

        @Override
        public void onConnectFailed(int retCode, String errMsg) {
            LogUtil.e("BRTC-ClientObserver", "Connect failed, code:" + retCode + ", msg=" + errMsg);
            reportError(retCode, errMsg);
        }

        @Override
        public void onConnectLost() {
            LogUtil.i("BRTC-ClientObserver", "onConnectLost");
            getEventHandler().onConnectionLost();
        }

        @Override
        public void onLeaveRoom(String roomID) {
            LogUtil.i("BRTC-ClientObserver", "Receive native leave room notification");
            getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.ACTIVE.ordinal());
        }

        @v0_2(api = 18)
        @Override
        public void onRoomClosed(String roomID) {
            LogUtil.i("BRTC-ClientObserver", "Receive native room closed notification");
            // The room is left before onExitRoom is raised, so the application sees the exit after
            // teardown.
            leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.CLOSED);
            getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.CLOSED.ordinal());
        }

        @v0_2(api = 18)
        @Override
        public void onRoomJoined(String roomID, VloudRoomInfo roomInfo) {
            // A join that follows a room error rebuilds the local stream instead of reporting
            // onEnterRoom. The statistics reporter is started in both branches.
            if (isRoomErroring) {
                // The room error handling is on
                if (handler != null) {
                    handler.post(() -> processRoomError());
                }
            } else {
                // The elapsed join time is in ms, e.g. roomEnterTime 1000 and now 1350 reports
                // 350.
                getEventHandler().onEnterRoom(System.currentTimeMillis() - roomEnterTime);
                LogUtil.i("BRTC-ClientObserver", "onRoomJoined: " + roomInfo.toString());
            }

            initStatisticsReporter();
        }

        @Override
        public void onMessage(String roomID, VloudClientImp.MessageInfo mi) {
            String userID = mi.userId;
            String message = mi.msg;
            int sequence = mi.seq;
            int cmdID = mi.cmdid;
            // getBytes() uses the platform default charset.
            getEventHandler().onRecvCustomCmdMsg(userID, cmdID, sequence, message.getBytes());
            LogUtil.i("BRTC-ClientObserver", "Room(id:" + roomID+ ") onMessage. cmdId: " + cmdID + ", msg: " + mi.msg + ", seq: " + mi.seq);
        }

        @Override
        public void onParticipantJoin(String roomID, VloudUser user) {
            if (handler != null) {
                handler.post(() -> processParticipantJoin(user));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onParticipantJoin but handler is null");
            }
        }

        @Override
        public void onParticipantLeft(String roomID, VloudUser user) {
            if (handler != null) {
                handler.post(() -> processParticipantLeft(user, BRTCDef.BRTC_REMOTE_USER_LEAVE_REASON.ACTIVE.ordinal()));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onParticipantLeft but handler is null");
            }
        }

        @Override
        public void onStreamPublished(VloudStream stream) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamPublished(ss));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onStreamPublished but handler is null");
            }
        }

        @Override
        public void onStreamUnpublished(VloudStream stream) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamUnpublished(ss));
            } else {
                LogUtil.w("BRTC-Impl", "Receive onStreamUnpublished but handler is null");
            }
        }

        @v0_2(api = 18)
        @Override
        public void onEvicted(String roomID, VloudUser vloudUser) {
            String userId = vloudUser.getUserId();
            if (userId == null || userId.isEmpty()) {
                return;
            }

            LogUtil.i("BRTC-ClientObserver", "onEvicted, " + userId);
            // Eviction of the local user tears down synchronously on the calling thread. Other
            // users are handled on the work thread.
            if (localUserId.equals(userId)) {
                leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.EVICTED);
                getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.EVICTED.ordinal());
            } else {
                if (handler != null) {
                    handler.post(() -> processParticipantEvicted(vloudUser));
                } else {
                    LogUtil.w("BRTC-Impl", "Receive onEvicted but handler is null");
                }
            }
        }

        @Override
        public void onUserList(String roomID, VloudClientImp.UsersPageInfo upi) {
            if (handler == null) {
                LogUtil.w("BRTC-Impl", "Receive onUserList but handler is null");
                return;
            }

            LogUtil.i("BRTC-Impl", "onUserList, users count:" + upi.users.length);
            // Each user's join is posted before its streams. The handler runs them in order, and
            // processStreamPublished drops streams whose user is not yet in remoteUsers.
            for (VloudUser user : upi.users) {
                handler.post(() -> processParticipantJoin(user));
                VloudStream[] streams = user.getStreams();
                if (streams != null) {
                    for (VloudStream stream : streams) {
                        StreamStatus ss = new StreamStatus(stream);
                        handler.post(() -> processStreamPublished(ss));
                    }
                }
            }

            int pageSize = upi.pageSize;
            // The pageSize > 0 check keeps the division from throwing on a zero page size. Further
            // pages are requested with index + 1 and arrive as another onUserList.
            if (pageSize > 0 && upi.index * pageSize < (upi.total - 1) / pageSize) {
                client.getUserList(upi.pageSize, upi.index + 1);
            }
        }

        @v0_2(api = 18)
        @Override
        public void onUserRejoined(String roomID, VloudClientImp.UserRejoinedInfo userRejoinedInfo) {
            LogUtil.i("BRTC-ClientObserver", "onUserRejoined, info: " + userRejoinedInfo);
            // A rejoin elsewhere under the same user ends this session with the REJOIN reason.
            leaveRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.REJOIN);
            getEventHandler().onExitRoom(BRTCDef.BRTC_EXIT_ROOM_REASON.REJOIN.ordinal());
        }

        // Runs on the work thread. It reports -3302 and snapshots the big local stream and its
        // canvases before releasing them. The erroring flag is set only when a local stream
        // existed, so without one the next join is reported normally.
        private void processRoomError(String msg) {
            reportError(-3302, msg);

            if (localStreams != null) {
                oldBRTCStream = localStreams.getBRTCStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                // The canvas list is copied so later changes to the stream's own list do not alter
                // the snapshot.
                oldCanvasList = new ArrayList<>(localStreams.getMainBRTCVloudStream().getCanvasList());

                releaseLocalStream(false, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                localStreams.removeStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                isRoomErroring = true;
            }
        }

        // Rebuilds the big local stream under a fresh random id and restores the saved canvases.
        // It returns early when no snapshot was taken.
        private void processRoomError() {
            if (oldBRTCStream == null) {
                LogUtil.e("BRTC-Impl", "Old local stream is null, cannot process room error");
                return;
            }

            localStreams.addStream(UUID.randomUUID().toString(), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

            if (oldCanvasList != null)
                localStreams.getMainBRTCVloudStream().setCanvasList(oldCanvasList);

            // Mute states and preview are restored only if audio or video was unmuted. If both
            // were muted, the new stream is left without preview.
            if (!oldBRTCStream.isMuteAudio() || !oldBRTCStream.isMuteVideo()) {
                muteLocalVideo(oldBRTCStream.isMuteVideo());
                muteLocalAudio(oldBRTCStream.isMuteAudio());

                if (mainHandler == null) {
                    return;
                }
                // Preview restart hops through the main handler and then back to the work thread,
                // where restartLocalPreview runs.
                mainHandler.post(() -> scheduleLocalPreview());
            }
            isRoomErroring = false;
        }

        private void scheduleLocalPreview() {
            if (handler == null) {
                return;
            }
            handler.post(() -> restartLocalPreview());
        }

        private void restartLocalPreview() {
            try {
                localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig).preview();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Reuses an existing wrapper, so a user seen by both onParticipantJoin and onUserList
        // keeps one entry. onRemoteUserEnterRoom still fires each time.
        private void processParticipantJoin(VloudUser user) {
            checkIsOnJavaWorkThread();
            String userId = user.getUserId();
            if (userId.isEmpty()) {
                return;
            }

            LogUtil.i("BRTC-ClientObserver", "onParticipantJoin: " + user);

            BRTCVloudStreamWrapper participant = remoteUsers.get(userId);
            if (participant == null) {
                participant = new BRTCVloudStreamWrapper(userId);
                remoteUsers.put(userId, participant);
            }

            LogUtil.i("BRTC-ClientObserver", "Current participant count: " + remoteUsers.size());
            getEventHandler().onRemoteUserEnterRoom(userId);
        }

        private void processParticipantLeft(VloudUser user, int leaveReason) {
            checkIsOnJavaWorkThread();
            String userId = user.getUserId();
            if (userId.isEmpty())
                return;

            LogUtil.i("BRTC-ClientObserver", "onParticipantLeft, " + user.getUserId());
            BRTCVloudStreamWrapper p = (BRTCVloudStreamWrapper) remoteUsers.get(userId);

            if (p != null) {
                // 需要手动释放掉远端流，否则离开房间之后无法释放所有的流媒体资源
                List<BRTCVloudStream> streamList = p.getAllStreams();
                for (BRTCVloudStream stream : streamList) {
                    VloudStream mStream = stream.getVloudStream();
                    if (stream != null && stream.isSendSubscribe() && mStream != null) {
                        // 停止音量统计
                        try {
                            mStream.stopReportStatus();
                            mStream.stopGetAudioLevel();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The wrapper is emptied only after every subscribed stream has stopped its
                // reports.
                p.removeAll();
            }

            // Removal runs even when no wrapper was found. Dropping the volume entry stops the
            // user from appearing in later volume callbacks.
            remoteUsers.remove(userId); // remove participant
            LogUtil.i("BRTC-ClientObserver", "(" + user.getUserId() + ") leave room, current participant count : " + remoteUsers.size());

            uidToVolumeState.remove(userId);
            getEventHandler().onRemoteUserLeaveRoom(user.getUserId(), leaveReason);
        }

        private void processParticipantEvicted(VloudUser user) {
            processParticipantLeft(user, BRTCDef.BRTC_REMOTE_USER_LEAVE_REASON.EVICTED.ordinal());
        }

        // Three cases by stream type: the same id already known only refreshes availability; a new
        // id for a known type swaps the underlying stream; anything else adds a new entry. Each
        // user holds at most one Big and one Sub stream.
        private void processStreamPublished(StreamStatus vs) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            String streamId = vs.getStreamId();

            if (userId.isEmpty() || streamId.isEmpty()) {
                return;
            }

            BRTCVloudStreamWrapper p = (BRTCVloudStreamWrapper) remoteUsers.get(userId);
            if (p == null) {
                LogUtil.e("BRTC-ClientObserver", "Receive stream published but not found the user(" + userId + ")");
                return;
            }

            boolean isScreenShare = vs.isScreenShare();
            BRTCDef.BRTCVideoStreamType type = isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

            try {
                boolean hasVideo = vs.hasVideo();
                boolean hasAudio = vs.hasAudio();
                boolean isVideoEnable = vs.isVideoEnable();
                boolean isAudioEnable = vs.isAudioEnable();
                LogUtil.i("BRTC-ClientObserver", "onStreamPublished, uid:" + userId + ", stream_id:" + streamId + ", src.has.v:" + hasVideo + ", src.has.a:" + hasAudio + ", src.v.enable:" + isVideoEnable + ", src.a.enable:" + isAudioEnable + ", streamType:" + type);
                if (p.isStreamExist(streamId, type)) {
                    BRTCVloudStream remoteStream = p.getStreamByType(type);
                    if (isScreenShare) {
                        remoteStream.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
                    } else {
                        remoteStream.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                        remoteStream.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
                    }
                    return;
                }

                // 设置流信息的监听器
                vs.getStream().registerDefaultObserver();
                vs.getStream().registerObserver(streamObserver);

                // A republish under a new id reuses the wrapper, so the application keeps its
                // views. The old stream is unsubscribed before the swap, and it is resubscribed
                // only if it had been subscribed before.
                if (p.isStreamTypeExist(type)) {
                    BRTCVloudStream remoteStream = p.getStreamByType(type);
                    unsubscribe(remoteStream);

                    remoteStream.setVloudStream(vs.getStream());
                    remoteStream.getBRTCStream().setStreamId(streamId);

                    if (remoteStream.isSendSubscribe()) {
                        subscribe(remoteStream);
                    } else {
                        if (isScreenShare) {
                            remoteStream.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
                        } else {
                            remoteStream.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                            remoteStream.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
                        }
                    }
                    return;
                }

                int count = p.addStream(userId, streamId, type);
                LogUtil.i("BRTC-ClientObserver", "[" + userId + "] stream count: " + count);

                BRTCVloudStream remoteStream = p.getStreamByType(type);
                remoteStream.setVloudStream(vs.getStream());
                remoteStream.getBRTCStream().setStreamId(streamId);

                // A screen share with enabled video is announced directly, without audio levels or
                // auto subscription. Any other stream, including a screen share without enabled
                // video, takes the branch below.
                if (isScreenShare && hasVideo && isVideoEnable) {
                    remoteStream.setMutedVideo(isVideoAllMute);
                    remoteStream.onUserSubStreamAvailable(userId, true, getEventHandler());
                } else {
                    // 开始音量统计
                    vs.getStream().startGetAudioLevel(100);

                    // Auto-receive mode subscribes at once. Otherwise only availability is
                    // announced, and the global mute flags are applied first so later publishers
                    // follow them.
                    if (isAutoRecvMode()) {
                        LogUtil.i("BRTC-Impl", "Auto receive mode, subscribe the stream " + streamId);
                        subscribe(remoteStream);
                    } else {
                        if (hasVideo && isVideoEnable) {
                            remoteStream.setMutedVideo(isVideoAllMute);
                            remoteStream.onUserVideoAvailable(userId, true, getEventHandler());
                        }

                        if (hasAudio && isAudioEnable) {
                            remoteStream.setMutedAudio(isAudioAllMute);
                            remoteStream.onUserAudioAvailable(userId, true, getEventHandler());
                        }

                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The order matters: stop reporting, drop the stream from the user, announce it
        // unavailable, detach it, and dispose it last. This way no wrapper still points at a
        // disposed stream when listeners run.
        private void processStreamUnpublished(StreamStatus vs) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            String streamId = vs.getStreamId();

            if (userId.isEmpty() || streamId.isEmpty()) {
                return;
            }

            BRTCVloudStreamWrapper p = (BRTCVloudStreamWrapper) remoteUsers.get(userId);
            if (p == null) {
                LogUtil.w("BRTC-ClientObserver", "Receive stream unpublished but not found the user(" + userId + ")");
                return;
            }

            boolean isScreenShare = vs.isScreenShare();
            BRTCDef.BRTCVideoStreamType type = isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

            // The stream id must match the recorded one. An unpublish for a stream that was
            // already replaced by a newer id under the same type is ignored.
            if (!p.isStreamExist(streamId, type)) {
                LogUtil.w("BRTC-Impl", "onStreamUnpublished, user: " + userId + ", stream: " + streamId + " not exist");
                return;
            }

            BRTCVloudStream streamObject = p.getStreamByType(type);
            if (streamObject == null) {
                LogUtil.w("BRTC-ClientObserver", "Receive stream unpublished message but not found stream object for user: " + userId);
                return;
            }

            LogUtil.i("BRTC-ClientObserver", "onStreamUnpublished(" + userId + "): " + streamId);
            // 停止音量统计
            try {
                vs.getStream().stopReportStatus();
                vs.getStream().stopGetAudioLevel();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            int participantStreamCount = p.removeStream(streamObject);
            LogUtil.i("BRTC-ClientObserver", "After stream unpublished, current streams count for user " + userId + " is: " + participantStreamCount);

            if (isScreenShare) {
                streamObject.onUserSubStreamAvailable(userId, false, getEventHandler());
            } else {
                streamObject.onUserVideoAvailable(userId, false, getEventHandler());
                streamObject.onUserAudioAvailable(userId, false, getEventHandler());
            }

            // The stream is detached before dispose so later lookups by type see no stream rather
            // than a disposed one.
            streamObject.setVloudStream(null);

            try {
                vs.getStream().dispose();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    private VloudStreamObserver streamObserver = new VloudStreamObserver() {
        @Override
        public void onVideoTrackAdded(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_ADDED);
        }

        @Override
        public void onAudioTrackAdded(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_ADDED);
        }

        @Override
        public void onVideoTrackRemoved(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_REMOVED);
        }

        @Override
        public void onAudioTrackRemoved(VloudStream stream) {
            avTrackChanged(stream, MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_REMOVED);
        }

        @Override
        public void onStreamFailed(VloudStream stream, int errorCode, String msg) {
            LogUtil.e("BRTC-StreamObserver", "!!!!! " + stream.getUserId() + " failed, code: " + errorCode + ", message: " + msg);
        }

        @Override
        public void onStreamReport(VloudStream stream, VloudStatsReport vloudStatsReport) {
            StreamStatus ss = new StreamStatus(stream);
            // Stats arriving outside a room are dropped.
            if (inRoom && handler != null) {
                handler.post(() -> calculateStatistics(ss, vloudStatsReport));
            }
        }

        @Override
        public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState state) {
            if (stream != null) {
                LogUtil.i("BRTC-StreamObserver", "(" + stream.getUserId() + ") stream state changed to: " + state);
                // The cast assumes every stream reaching this observer is a VloudStreamImp.
                VloudStreamImp streamImp = (VloudStreamImp) stream;
                streamImp.setStreamState(state);
            }
        }

        @Override
        public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState state) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamConnectionChange(ss, state));
            } else {
                LogUtil.w("BRTC-StreamObserver", "Process onStreamConnectionChange but handler is null");
            }
        }

        @Override
        public void onStreamAVStateChange(VloudStream stream, boolean isAudio, boolean isVideo) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processStreamAVStateChange(ss, isAudio, isVideo));
            } else {
                LogUtil.w("BRTC-StreamObserver", "Process onStreamAVStateChange but handler is null");
            }
        }

        @Override
        public void onStreamAudioReport(VloudStream stream, VloudStatsReport vloudStatsReport) {
            StreamStatus ss = new StreamStatus(stream);
            // Audio reports are forwarded only while volume reporting is enabled and in a room.
            if (inRoom && enableAudioVolume && handler != null) {
                handler.post(() -> processStreamAudioReport(ss, vloudStatsReport));
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame() {
            LogUtil.i("BRTC-StreamObserver", "onSendFirstLocalVideoFrame");
            getEventHandler().onSendFirstLocalVideoFrame(VloudStreamConfig.VideoStreamType.CAMERA.ordinal());
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            if (handler != null)
                handler.post(() -> processSendFirstLocalAudioFrame());
        }

        @Override
        public void onFirstVideoFrame(VloudStream stream, long identifier, int width, int height) {
            LogUtil.i("BRTC-StreamObserver", "onFirstVideoFrame(" + width + "x" + height + ")");
        }

        @Override
        public void onFirstAudioFrame(VloudStream stream, long identifier) {
            LogUtil.i("BRTC-StreamObserver", "onFirstAudioFrame(" + stream.getStreamId() + ", " +identifier + "), current playout volume: " + getAudioPlayoutVolume());
            Logging.report(Logging.Severity.LS_INFO, "VloudRTC", stream.getStreamId() +" first audio frame, current playout vol:" + getAudioPlayoutVolume());
            getEventHandler().onFirstAudioFrame(stream.getUserId());
        }

        @Override
        public void onRecvSEIMsg(VloudStream stream, byte[] buf) {
            getEventHandler().onRecvSEIMsg(stream.getUserId(), buf);
        }

        private void processSendFirstLocalAudioFrame() {
            checkIsOnJavaWorkThread();

            if (localStreams == null) {
                LogUtil.w("BRTC-Impl", "localStreams is null");
                return;
            }

            VloudStream localStream = localStreams.getVloudStream(BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
            if (localStream != null) {
                try {
                    int volume = localStream.getRecordVolume();
                    LogUtil.i("BRTC-StreamObserver", "onSendFirstLocalAudioFrame, current capture volume: " + volume);
                    Logging.report(Logging.Severity.LS_INFO, "VloudRTC", " first local audio frame sent, current capture vol:" + volume);
                    getEventHandler().onSendFirstLocalAudioFrame();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        private void avTrackChanged(VloudStream stream, MEDIATRACK_EVENT_TYPE event) {
            StreamStatus ss = new StreamStatus(stream);
            if (handler != null) {
                handler.post(() -> processAVTrackChanged(ss, event));
            } else {
                LogUtil.w("BRTC-Impl", "Proocess avTrackChanged but handler is null");
            }
        }

        private void processAVTrackChanged(StreamStatus vs, MEDIATRACK_EVENT_TYPE event) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            String streamId = vs.getStreamId();

            if (!inRoom || userId.isEmpty()) {
                return;
            }

            boolean isMySelf = userId.equals(localUserId);
            boolean isScreenShare = vs.isScreenShare();

            if (isMySelf) {
                if (localStreams == null) {
                    LogUtil.w("BRTC-Impl", "localStreams is null");
                    return;
                }
            }

            BRTCDef.BRTCVideoStreamType type = isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

            // 查找流对象
            BRTCVloudStream streamObject;
            if (isMySelf) {
                // The local stream is found by its VloudStream object and remote streams by type.
                // A remote stream must also match the recorded id below.
                streamObject = localStreams.getBRTCVloudStreamByVloudStream(vs.getStream());
            } else {
                streamObject = getStreamInfoByStreamType(userId, type);
            }

            if (streamObject == null) {
                LogUtil.w("BRTC-StreamObserver", "Try to process (" + streamId + ") video/audio track changed but stream object is null");
                return;
            }


            if (!isMySelf) {
                BRTCVloudStreamWrapper ps = (BRTCVloudStreamWrapper) remoteUsers.get(userId);
                if (ps == null) {
                    return; // no stream to operate
                }

                if (!ps.isStreamExist(streamId, type)) {
                    LogUtil.w("BRTC-Impl", "processAVTrackChanged, user: " + userId + ", stream: " + streamId + " not exist");
                    return;
                }
            }

            boolean isMuteVideo = streamObject.isMutedVideo();
            boolean isMuteAudio = streamObject.isMutedAudio();

            // 处理视频事件
            if (MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_ADDED == event
                    || MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_REMOVED == event) {
                boolean added = MEDIATRACK_EVENT_TYPE.VIDEO_TRACK_ADDED == event;
                LogUtil.i("BRTC-StreamObserver", (isMySelf ? "local" : (userId + ", " + streamId)) + " video track changed to " + (added ? "added" : "removed")
                        + ", mute:" + isMuteVideo + ", sourceEnabled:" + vs.isVideoEnable());

                // 启用或者禁止视频
                try {
                    // Remote streams in auto-receive mode toggle the track. Local streams and
                    // manually received streams use enableVideo.
                    if (!isMySelf && isAutoRecvMode()) {
                        vs.getStream().enableVideoTrack(!isMuteVideo);
                    } else {
                        vs.getStream().enableVideo(!isMuteVideo);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // 通知视频状态改变
                if (!isMySelf) {
                    boolean isVideoEnable = vs.hasVideo() && vs.isVideoEnable();
                    LogUtil.i("BRTC-StreamObserver", userId + ", " + streamId + ", src.has.v:" + vs.hasVideo() + ", src.v.enable:" + vs.isVideoEnable());
                    if (isScreenShare) {
                        streamObject.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
                    } else {
                        streamObject.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                    }
                }
            }

            // 处理音频事件
            if (MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_ADDED == event
                    || MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_REMOVED == event) {
                boolean added = MEDIATRACK_EVENT_TYPE.AUDIO_TRACK_ADDED == event;
                LogUtil.i("BRTC-StreamObserver", (isMySelf ? "local" : (userId + ", " + streamId)) + " audio track changed to " + (added ? "added" : "removed")
                        + ", mute:" + isMuteAudio + ", sourceEnabled:" + vs.isAudioEnable());
                // 启用或者禁止音频
                try {
                    if (!isMySelf && isAutoRecvMode()) {
                        vs.getStream().enableAudioTrack(!isMuteAudio);
                    } else {
                        vs.getStream().enableAudio(!isMuteAudio);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Screen-share streams never report audio availability, matching the Sub stream
                // handling in processStreamPublished.
                if (!isMySelf && !isScreenShare) {
                    boolean isAudioEnable = vs.hasAudio() && vs.isAudioEnable();
                    LogUtil.i("BRTC-StreamObserver", "src.has.a: " + vs.hasAudio() + ", src.a.enable: " + vs.isAudioEnable());
                    streamObject.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
                }

            }
        }

        private void processStreamAVStateChange(StreamStatus vs, boolean isAudioEnable, boolean isVideoEnable) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            boolean isScreenShare = vs.isScreenShare();

            if (!inRoom || userId.isEmpty()) {
                return;
            }

            try {
                LogUtil.i("BRTC-StreamObserver", userId + "StreamUpdate, src.has.a:" + vs.hasAudio() + ", src.a.enable:" + isAudioEnable
                        + ", src.has.v:" + vs.hasVideo() + ", src.v.enable:" + isVideoEnable);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // The local user's own AV changes are only logged and raise no remote availability
            // events.
            if (userId.equals(localUserId)) {
                return;
            }

            BRTCVloudStream streamObject = getStreamInfoByStreamType(userId, isScreenShare ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
            if (streamObject == null) {
                LogUtil.w("BRTC-Impl", "Receive stream av state change but not found its info");
                return;
            }

            if (isScreenShare) {
                streamObject.onUserSubStreamAvailable(userId, isVideoEnable, getEventHandler());
            } else {
                streamObject.onUserVideoAvailable(userId, isVideoEnable, getEventHandler());
                streamObject.onUserAudioAvailable(userId, isAudioEnable, getEventHandler());
            }
        }

        private void processStreamConnectionChange(StreamStatus vs, VloudStreamImp.ConnectionState state) {
            checkIsOnJavaWorkThread();
            // The user id is checked for null here, where other handlers check for empty.
            if (!inRoom || vs.getUserId() == null) {
                return;
            }

            // States not listed in the switch stay INITED.
            InternalConstant.BRTCStreamState s = InternalConstant.BRTCStreamState.INITED;
            switch (state) {
                case CONNECTING:
                    s = InternalConstant.BRTCStreamState.CONNECTING;
                    break;
                case CONNECTED:
                    s = InternalConstant.BRTCStreamState.CONNECTED;
                    break;
                case FAILED:
                    s = InternalConstant.BRTCStreamState.FAILED;
                    break;
                case DISCONNECTED:
                    s = InternalConstant.BRTCStreamState.DISCONNECTED;
                    break;
                case CLOSED:
                    s = InternalConstant.BRTCStreamState.CLOSED;
                    break;
            }

            LogUtil.i("BRTC-StreamObserver", vs.getUserId() + ", " + vs.getStreamId() + " connection state changed to: " + state);
            String userId = vs.getUserId();
            // 查找流对象
            BRTCVloudStream streamObject = getStreamInfoByStreamType(userId, vs.isScreenShare() ? BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub : BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);

            if (streamObject != null) {
                streamObject.setStreamState(s);
                // 标记状态
                if (s == InternalConstant.BRTCStreamState.CONNECTING) {
                    streamObject.setSendSubscribe(true);
                } else if (s == InternalConstant.BRTCStreamState.CLOSED) {
                    streamObject.setSendSubscribe(false);
                }
            }
        }

        /**
         * 统计音量，按间隔执行回调
         * @param vs 流对象
         * @param vloudStatsReport 音量统计数据
         */
        private void processStreamAudioReport(StreamStatus vs, VloudStatsReport vloudStatsReport) {
            checkIsOnJavaWorkThread();

            String userId = vs.getUserId();
            // Scales the level to an integer 0-100 with rounding, e.g. 0.456 * 100 + 0.5 = 46.1,
            // stored as 46. Every report updates the map, even when the callback below is
            // throttled.
            uidToVolumeState.put(userId, (int) (vloudStatsReport.audioLevel * 100.0 + 0.5)); // 四舍五入

            long now = System.currentTimeMillis();
            // Throttles the callback to one per audioVolumeIntervalMs across all users. For
            // example, with an interval of 300, a last report at 1000 and now 1200, this report
            // only updates the map.
            if (now - reportVolumeTs < audioVolumeIntervalMs) {
                return;
            }

            // 需要执行输出
            reportVolumeTs = now;

            // Starting at 0 means an empty map yields an empty list with a max level of 0.
            int maxAudioLevel = 0;
            ArrayList<BRTCDef.BRTCVolumeInfo> infoList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : uidToVolumeState.entrySet()) {
                if (maxAudioLevel < entry.getValue()) {
                    maxAudioLevel = entry.getValue();
                }
                BRTCDef.BRTCVolumeInfo info = new BRTCDef.BRTCVolumeInfo(entry.getKey(), entry.getValue());
                infoList.add(info);
            }

            getEventHandler().onUserVoiceVolume(infoList, maxAudioLevel);
        }
    };

    /**
     * 相机事件
     */
    private final CameraCaptureWrapper.CameraDeviceEventListener cameraDeviceEventListener = new CameraCaptureWrapper.CameraDeviceEventListener() {
        // 相机被关闭
        @Override
        public void onCameraClosed() {
            LogUtil.w("BRTC-Impl", "Camera closed");
        }

        @Override
        public void onCameraDisconnected() {
            LogUtil.w("BRTC-Impl", "Camera disconnected");
            reportError(-1325);
        }

        @Override
        public void onCameraError(String s) {
            LogUtil.e("BRTC-Impl", "Camera error: " + s);
            if (handler != null) {
                // Camera errors retry preview after 2000 ms, at most 10 times. The count returns
                // to 0 once a camera frame arrives.
                handler.postDelayed(() -> retryAfterCameraError(), 2000);
            }
            reportError(-1301, s);
        }

        @Override
        public void onCameraFreezed(String s) {
            LogUtil.w("BRTC-Impl", "Camera frozen:" + s);
            if (handler != null) {
                // Freeze retries follow the same 2000 ms, 10-attempt limit as errors. They also
                // need a local stream.
                handler.postDelayed(() -> retryAfterCameraFreeze(), 2000);
            }
            getEventHandler().onError(-1324, s, null);
        }

        @Override
        public void onCameraSwitchDone(boolean b) {
            if (handler != null) {
                // After a camera switch, the current mirror mode is set again on the main local
                // stream.
                handler.post(() -> reapplyMirrorMode());
            }
        }

        @Override
        public void onCameraSwitchError(String s) {
            LogUtil.e("BRTC-Impl", "Camera switch error: " + s);
            reportError(-1316, s);
        }

        @Override
        public void onFirstFrameAvailable() {
            LogUtil.i("BRTC-Impl", "The first camera frame available");
            // A frame proves the camera recovered, so both retry budgets start over.
            cameraErrorRecoveryCount = 0;
            cameraFreezedRetryCount = 0;
        }

        private void retryAfterCameraError() {
            if (cameraErrorRecoveryCount < 10) {
                cameraErrorRecoveryCount++;
                resetPreview();
            }
        }

        private void retryAfterCameraFreeze() {
            if (cameraFreezedRetryCount < 10 && localStreams != null) {
                cameraFreezedRetryCount++;
                resetPreview();
            }
        }

        private void reapplyMirrorMode() {
            if (localStreams != null)
                localStreams.getMainBRTCVloudStream().setMirrorMode(localStreams.getMainBRTCVloudStream().getMirrorMode(), true);
        }
    };

    // native日志的标签黑名单
    private final String[] nativeTagBlacklist = {
            "turn_port",
            "p2p_transport",
            "dtls_srtp_transport",
            "channel",
            "basic_port_allocator",
            "acm_receiver",
            "remote_ntp_time_estimator",
            "audio_device_buffer",
            "video_render_frames",
            "render_delay_buffer"
    };

    /**
     * The latest rounded audio level per user id, written by audio reports and cleared when a user
     * leaves.
     */
    private final ConcurrentHashMap<String, Integer> uidToVolumeState = new ConcurrentHashMap<>();
    private final BRTCStatistics statistics = new BRTCStatistics();

    /**
     * The base class gets the work thread name, and extraParams are applied after the base setup.
     */
    private VloudRTC(BRTCInternalParams params) {
        super(params, "VloudJavaThread");

        setExtraParameters(params.extraParams);
    }
}
