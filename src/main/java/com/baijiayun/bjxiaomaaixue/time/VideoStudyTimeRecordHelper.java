/*
 * Reports chapter video study time with the same ten-second-capped scheme as the lesson helper,
 * keyed by a chapter ID string. Callers reset the start with updateStartTime, and each
 * submitStudyRecord converts the time since the last call into whole seconds. The request sends
 * the caller's watched time alongside those elapsed seconds on an IO thread, ignoring the outcome.
 */
package com.baijiayun.bjxiaomaaixue.time;

import com.baijiayun.bjxiaomaaixue.api.service.PublicService;
import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.base.BaseSimpleObserver;

import network.RetrofitManager;

import io.reactivex.schedulers.Schedulers;

import util.StringUtils;

import java.util.HashMap;

public class VideoStudyTimeRecordHelper {

    private static volatile VideoStudyTimeRecordHelper instance;
    private static final int TIME_SECOND = 10;//每次播放视频学习的秒数
    private static final int TIME_INTERVAL = TIME_SECOND * 1000;//上报学习执行的间隔时间

    /**
     * Zero until updateStartTime is called, which makes the first unreset submit report the
     * ten-second cap.
     */
    private long startTime = 0;//开始时间

    private VideoStudyTimeRecordHelper() {
    }

    public static VideoStudyTimeRecordHelper getInstance() {
        if (instance == null) {
            synchronized (VideoStudyTimeRecordHelper.class) {
                if (instance == null) {
                    instance = new VideoStudyTimeRecordHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 上传学习记录时长
     *
     * @param chapter_id 大纲ID
     * @param time 已经观看的时长
     */
    public void submitStudyRecord(String chapter_id, int time) {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < TIME_INTERVAL) {
            // Floors to whole seconds: 4300 ms becomes 4, and anything under 1000 ms sends
            // nothing.
            int currentTime = (int) (elapsed / 1000);
            if (currentTime > 0) {//防止出现小于1s的时间，一般不用处理
                updateStudyRecord(chapter_id,time,currentTime );
            }
        } else {//如果上传超过十秒的情况，仍旧按十秒来上传
            // Twelve or more seconds since the last submit still count as only ten.
            updateStudyRecord(chapter_id,time, TIME_SECOND);
        }
        // Reset even when nothing was sent, so sub-second gaps are discarded rather than
        // accumulated.
        startTime = System.currentTimeMillis();
    }
    /**
     * 首次播放或者重新播放，需要重置起始时间
     */
    public void updateStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 上传学习时长
     *
     * @param chapter_id   大纲ID
     * @param time 观看时长
     * @param current_time 本次上报的时长，单位秒
     */
    public void updateStudyRecord(String chapter_id, int time,int current_time) {
        // A null or empty chapter ID skips the request.
        if (StringUtils.isEmpty(chapter_id)) {
            return;
        }
        HashMap<String, String> queries = new HashMap<>();
        queries.put("chapter_id", chapter_id);
        // The caller's watched time is passed through unchanged, while current_time carries the
        // elapsed seconds for this report.
        queries.put("time", String.valueOf(time));
        queries.put("current_time", String.valueOf(current_time));
        RetrofitManager.getInstance()
                .getRetrofit()
                .create(PublicService.class)
                .onRememberVideoTime(queries)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseSimpleObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse res) {
                        //不需要关注结果
                    }

                    @Override
                    public void onFail(Exception e) {
                        //不需要关注结果
                    }

                    @Override
                    public void onPreRequest() {
                        //不需要关注结果
                    }
                });
    }
}
