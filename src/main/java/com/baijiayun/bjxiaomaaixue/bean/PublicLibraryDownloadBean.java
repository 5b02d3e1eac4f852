package com.baijiayun.bjxiaomaaixue.bean;

import jm.c;

/**
 * 资料下载
 */
public class PublicLibraryDownloadBean {

    @c("download_url")
    private String downloadUrl;

    /**
     * Unlike the other beans, this may return null when no URL is set.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }
}
