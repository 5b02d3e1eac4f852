/*
 * Names the preference file and the keys under which SharedPrefsHelper stores the base URL,
 * eye-protection mode and video play status.
 */
package com.baijiayun.bjxiaomaaixue.helper.sp;

public interface SharePrefsKey {

    /**
     *  存储的文件名称
     */
    String SP_NAME = "sp_common_name";

    /**
     *  底层网络Base url
     */
    String KEY_NETWORK_BASE_URL = "key_network_base_url";

    /**
     *  护眼模式
     */
    String  KEY_EYE_PROTECTION = "key_eye_protection";


    /**
     * 视频播放状态
     */
    String KEY_VIDEO_PLAY_STATUS = "key_video_play_status";

}
