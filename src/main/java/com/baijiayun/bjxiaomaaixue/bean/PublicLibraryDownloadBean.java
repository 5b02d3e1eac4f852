/*
 * Holds one download_url read by Gson; the getter returns it unchanged, possibly null.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 资料下载
 */
public class PublicLibraryDownloadBean {

    @SerializedName("download_url")
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
