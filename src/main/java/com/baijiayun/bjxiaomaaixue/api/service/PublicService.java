package com.baijiayun.bjxiaomaaixue.api.service;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.bean.PublicLibraryDownloadBean;
import com.baijiayun.bjxiaomaaixue.bean.response.PublicContractResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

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

    /**
     * 网校协议：首次提示
     */
    @GET("api/app/contract")
    Observable<PublicContractResponse> getAppReminder();

    /**
     * 网校协议：不同意后的再次提示
     */
    @GET("api/app/contract")
    Observable<PublicContractResponse> getAppReminderAgain();

    /**
     * 资料的下载地址
     */
    @GET("api/app/library/download")
    Observable<BaseResponse<PublicLibraryDownloadBean>> getLibraryDownloadUrl(@Query("library_id") int libraryId);
}
