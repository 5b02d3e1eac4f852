/*
 * Gson-mapped entry of the course validity response, matched to local downloads by course basis
 * id.
 */
package com.baijiayun.bjxiaomaaixue.download.bean;

import com.google.gson.annotations.SerializedName;

public class CourseValidBean {

  @SerializedName("course_basis_id")
  private String courseBasisId;

  /**
   * Copied unchanged into each matching download's extra info, where isValid treats zero as no
   * expiry.
   */
  @SerializedName("valid_end_time")
  private int validEndTime;

  public String getCourseBasisId() {
    return courseBasisId;
  }

  public int getValidEndTime() {
    return validEndTime;
  }

  public void setCourseBasisId(String courseBasisId) {
    this.courseBasisId = courseBasisId;
  }

  public void setValidEndTime(int validEndTime) {
    this.validEndTime = validEndTime;
  }
}
