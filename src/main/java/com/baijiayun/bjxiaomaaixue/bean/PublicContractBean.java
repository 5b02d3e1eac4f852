package com.baijiayun.bjxiaomaaixue.bean;

import jm.c;

/**
 * 网校协议
 */
public class PublicContractBean {
    @c("app_reminder")
    private String appReminder;
    @c("tourist_reminder")
    private String touristReminder;

    /**
     * Both getters return "" rather than null when a value is missing.
     */
    public String getAppReminder() {
        return appReminder == null ? "" : appReminder;
    }

    public String getTouristReminder() {
        return touristReminder == null ? "" : touristReminder;
    }
}
