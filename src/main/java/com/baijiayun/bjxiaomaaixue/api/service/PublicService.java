package com.baijiayun.bjxiaomaaixue.api.service;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * desc: 公共接口
 */
public interface PublicService {

    /**
     * 上报视频学习时长
     */
    @FormUrlEncoded
    @POST("api/app/study/videoTime")
    Observable<BaseResponse> onRememberVideoTime(@FieldMap Map<String, String> queries);

    /**
     * 上报回放学习时长
     */
    @FormUrlEncoded
    @POST("api/app/study/playbackTime")
    Observable<BaseResponse> onRememberVideoPlayBackTime(@FieldMap Map<String, String> queries);
}
