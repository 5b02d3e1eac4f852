/*
 * Holds two Gson-mapped reminder texts; each getter returns "" instead of null, so callers can
 * skip null checks.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 网校协议
 */
public class PublicContractBean {
    @SerializedName("app_reminder")
    private String appReminder;
    @SerializedName("tourist_reminder")
    private String touristReminder;

    public String getAppReminder() {
        return appReminder == null ? "" : appReminder;
    }

    public String getTouristReminder() {
        return touristReminder == null ? "" : touristReminder;
    }
}
