/*
 * Retrofit API that asks the server for current course validity end times. The query value is a
 * comma-joined list of course basis ids, and the list of results comes back through an RxJava
 * Observable.
 */
package com.baijiayun.bjxiaomaaixue.download.api;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.download.bean.CourseValidBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DownloadService {

  @GET("api/app/myDownload")
  Observable<BaseResponse<List<CourseValidBean>>> getDownloadCourseValid(@Query("course_basis_id") String courseBasisIds);
}
