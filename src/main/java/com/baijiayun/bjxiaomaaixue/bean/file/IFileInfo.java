/*
 * Common view of a downloadable file: its URL and name, its parent's id and name, its download
 * classification and extra download info.
 */
package com.baijiayun.bjxiaomaaixue.bean.file;

import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;

/**
 * desc: 一份可下载的文件（讲义、课件）
 */
public interface IFileInfo {

    String getDownloadClassification();

    DownloadExtraInfoBean getDownloadExtraInfo();

    String getFileName();

    String getFileUrl();

    String getParentId();

    String getParentName();
}
