package com.baijiayun.bjxiaomaaixue.bean;

import android.text.TextUtils;

import jm.c;

public class ClockActivityBean {
    @c("clock_num")
    public int clockNum;
    @c("end_time")
    public long endTime;
    @c("poster_img")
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

    @c("price")
    public int price;
    @c("start_time")
    public long startTime;
    @c("title")
    public String title;

    /**
     * True only for a non-empty posterImg that starts with "http". Values beginning with "https"
     * pass too; relative paths and empty values return false.
     */
    public boolean isHasPost() {
        return !TextUtils.isEmpty(posterImg) && posterImg.startsWith("http");
    }
}
