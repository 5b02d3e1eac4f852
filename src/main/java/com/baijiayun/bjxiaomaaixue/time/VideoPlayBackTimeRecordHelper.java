/*
 * Reports lesson video study time to the server in chunks of at most ten seconds. A singleton
 * keeps the time of the last report, and callers reset it with updateStartTime when playback
 * starts or restarts. Calling submitStudyRecord periodically turns the wall-clock time since the
 * previous call into whole seconds and hands it to updateStudyRecord. That method builds the query
 * map and sends the request on an IO thread without acting on the result.
 */
package com.baijiayun.bjxiaomaaixue.time;

import com.baijiayun.bjxiaomaaixue.api.service.PublicService;
import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.base.BaseSimpleObserver;

import network.RetrofitManager;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class VideoPlayBackTimeRecordHelper {

    private static volatile VideoPlayBackTimeRecordHelper instance;
    private static final int TIME_SECOND = 10;//每次播放视频学习的秒数
    private static final int TIME_INTERVAL = TIME_SECOND * 1000;//上报学习执行的间隔时间

    /**
     * Stays zero until updateStartTime runs, so a submit before then sees a huge elapsed value and
     * reports ten seconds.
     */
    private long startTime = 0;//开始的时间

    private VideoPlayBackTimeRecordHelper() {
    }

    public static VideoPlayBackTimeRecordHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPlayBackTimeRecordHelper.class) {
                if (instance == null) {
                    instance = new VideoPlayBackTimeRecordHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 上传学习记录时长
     *
     * @param course_periods_id    课时ID
     * @param course_id            课程ID
     * @param total_time           课程总时间，单位秒
     * @param last_time            上一次播放的位置
     */
    public void submitStudyRecord(int course_id,int course_periods_id, int total_time, int last_time) {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < TIME_INTERVAL) {
            // Integer division floors the value: 9999 ms gives 9. 800 ms gives 0 and sends
            // nothing, yet startTime is still reset below, so that fraction is lost.
            int time = (int) (elapsed / 1000);
            if (time > 0) {//防止出现小于1s的时间，一般不用处理
                updateStudyRecord(course_id,course_periods_id,total_time,time,last_time);
            }
        } else {//如果上传超过十秒的情况，仍旧按十秒来上传
            // Gaps of ten seconds or more, such as 25 s after a pause, are capped at ten.
            updateStudyRecord(course_id,course_periods_id,total_time,TIME_SECOND,last_time);
        }
        // Reset after every call, so each report covers only the time since the previous submit.
        startTime = System.currentTimeMillis();
    }
    /**
     * 首次播放或者重新播放，需要重置起始时间
     */
    public void updateStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 上传学习时长 --- 记录播放的位置
     *
     * @param course_periods_id  课时ID
     * @param course_id          课程ID
     * @param total_time         课程总时间，单位秒
     * @param current_time       当前播放时常，单位秒
     * @param last_time       上一次播放的位置
     */
    public void updateStudyRecord(int course_id, int course_periods_id, int total_time, int current_time, int last_time) {
        // Non-positive IDs drop the report silently.
        if (course_id <= 0 || course_periods_id <= 0){
            return;
        }
        HashMap<String, String> queries = new HashMap<>();
        queries.put("course_periods_id", String.valueOf(course_periods_id));
        // The course ID is sent under the key course_basis_id.
        queries.put("course_basis_id", String.valueOf(course_id));
        queries.put("total_time", String.valueOf(total_time));
        queries.put("current_time", String.valueOf(current_time));
        queries.put("last_time", String.valueOf(last_time));
        // The subscription is not stored, so nothing here cancels the request.
        RetrofitManager.getInstance()
                .getRetrofit()
                .create(PublicService.class)
                .onRememberVideoPlayBackTime(queries)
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
