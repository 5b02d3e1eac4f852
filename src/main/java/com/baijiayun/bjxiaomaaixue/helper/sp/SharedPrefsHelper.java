/*
 * Static getters and setters over one preference file, SP_NAME. Each pairs a key from
 * SharePrefsKey with a default and reads or writes through SharedPrefsUtil using the application
 * context. Nothing is cached, so values persist across launches, and a write is seen by the next
 * read.
 */
package com.baijiayun.bjxiaomaaixue.helper.sp;

import com.baijiayun.bjxiaomaaixue.MainApplication;
import com.baijiayun.bjxiaomaaixue.utils.SharedPrefsUtil;

public class SharedPrefsHelper implements SharePrefsKey{


    /**
     * 获取底层网络Base url
     */
    public static String getNetWorkBaseUrl() {
        // Returns an empty string until a URL is saved.
        return SharedPrefsUtil.getValue(MainApplication.getApplication(),SP_NAME,KEY_NETWORK_BASE_URL, "");
    }


    /**
     * 设置底层网络Base url
     */
    public static void setNetWorkBaseUrl(String url) {
        SharedPrefsUtil.putValue(MainApplication.getApplication(),SP_NAME,KEY_NETWORK_BASE_URL, url);
    }

    /**
     * 获取护眼模式状态
     */
    public static boolean getEyeProtection(){
        // Eye protection reads as off until it is set.
        return SharedPrefsUtil.getValue(MainApplication.getApplication(),SP_NAME,KEY_EYE_PROTECTION, false);
    }


    /**
     * 设置护眼模式
     */
    public static void setEyeProtection(boolean eyeMode){
        SharedPrefsUtil.putValue(MainApplication.getApplication(),SP_NAME,KEY_EYE_PROTECTION, eyeMode);
    }


    /**
     * 获取视频播放状态
     */
    public static int getVideoPlayStatus(){
        // Defaults to 0, which matches none of the three behaviours VideoPlayConfigHelper checks.
        return SharedPrefsUtil.getValue(MainApplication.getApplication(),SP_NAME,KEY_VIDEO_PLAY_STATUS, 0);
    }


    /**
     * 设置视频播放状态
     */
    public static void setVideoPlayStatus(int videoPlayStatus){
        SharedPrefsUtil.putValue(MainApplication.getApplication(),SP_NAME,KEY_VIDEO_PLAY_STATUS,videoPlayStatus);
    }
}
