package com.baijiayun.bjxiaomaaixue.download.api;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.download.bean.CourseValidBean;

import java.util.List;

import z10.f_2;
import z10.t_2;

import zt.b0_2;

public interface DownloadService {

  /**
   * courseBasisIds is a single comma-joined string of ids, as built in syncCourseValidEndTime.
   */
  @f_2("api/app/myDownload")
  b0_2<BaseResponse<List<CourseValidBean>>> getDownloadCourseValid(@t_2("course_basis_id") String courseBasisIds);
}
