/*
 * Reports which end-of-round playback behaviour is stored (next lesson, pause or loop) by
 * comparing the int kept through SharedPrefsHelper with three fixed codes. Saving writes the raw
 * int, and every check rereads storage, so a save shows up in the next check.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import com.baijiayun.bjxiaomaaixue.helper.sp.SharedPrefsHelper;

/**
 * desc: 视频播放配置
 */
public class VideoPlayConfigHelper {

    //播放完一轮后的最后播放行为

    private static final int VIDEO_PLAY_NEXT = 0x0001;//下一课

    private static final int VIDEO_PLAY_PAUSE = 0x0002;//暂停

    private static final int VIDEO_PLAY_LOOP = 0x0003;//循环播放

    /**
     * Built lazily by double-checked locking; volatile lets other threads see a fully constructed
     * instance.
     */
    private static volatile VideoPlayConfigHelper instance;


    public static VideoPlayConfigHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPlayConfigHelper.class) {
                if (instance == null) {
                    instance = new VideoPlayConfigHelper();
                }
            }
        }
        return instance;
    }

    private VideoPlayConfigHelper() {

    }


    /**
     * 是否为播放下一个视频状态
     */
    public boolean isVideoPlayStatusNext() {
       // With nothing saved the stored value reads as 0, which matches none of the three codes, so
       // all three checks return false.
       return  SharedPrefsHelper.getVideoPlayStatus() == VIDEO_PLAY_NEXT;
    }



    /**
     * 是否为播放暂停状态
     */
    public boolean isVideoPlayStatusPause() {
        return  SharedPrefsHelper.getVideoPlayStatus() == VIDEO_PLAY_PAUSE;
    }


    /**
     * 是否为循环播放
     */
    public boolean isVideoPlayStatusLoop() {
        return  SharedPrefsHelper.getVideoPlayStatus() == VIDEO_PLAY_LOOP;
    }


    /**
     * 保存播放视频状态
     */
    public void saveVideoPlayStatus(int videoPlayStatus) {
        // Stores any int unchecked; the codes are private, so a caller must pass 1, 2 or 3 for a
        // check to match.
        SharedPrefsHelper.setVideoPlayStatus(videoPlayStatus);
    }



}
