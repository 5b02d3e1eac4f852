/*
 * Holds Gson-mapped activity data with clock count, price, start and end time, title and poster
 * image; fields are public and also reachable through getters and setters.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ClockActivityBean {
    @SerializedName("clock_num")
    public int clockNum;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("poster_img")
    public String posterImg;
    public int getClockNum() {
        return clockNum;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getPrice() {
        return price;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setClockNum(int clockNum) {
        this.clockNum = clockNum;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Declared after the accessors; Gson still maps it through the annotation, since field order
     * does not matter.
     */
    @SerializedName("price")
    public int price;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("title")
    public String title;

    public boolean isHasPost() {
        return !TextUtils.isEmpty(posterImg) && posterImg.startsWith("http");
    }
}
