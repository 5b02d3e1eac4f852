/*
 * Video download credential read from snake_case keys with getters only; isRoomEmpty delegates to
 * StringUtils.isEmpty on room_id to tell whether a replay room number is present.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import util.StringUtils;

/**
 * desc: 视频下载凭证：类型、回放房间号、点播视频 id、token
 */
public class BjyTokenData {
    private String type;
    private String sub_type;
    private String room_id;
    private String video_id;
    private String token;

    public String getType() {
        return type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getToken() {
        return token;
    }

    public boolean isRoomEmpty() {
        return StringUtils.isEmpty(room_id);
    }
}
