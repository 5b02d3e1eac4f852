/*
 * Combines the in-progress download records with the classifications of finished ones for the
 * download list; both lists are set through setters.
 */
package com.baijiayun.bjxiaomaaixue.download.bean;

import java.util.List;

import downloader.DownloadItem;

/**
 * desc: 我的下载列表的数据：下载中的记录与已完成记录的分类
 */
public class VideoWrapperBean {
    private List<DownloadItem> downloadingItems;
    private List<ClassificationBean> classificationBeans;

    public List<DownloadItem> getDownloadingItems() {
        return downloadingItems;
    }

    public void setDownloadingItems(List<DownloadItem> downloadingItems) {
        this.downloadingItems = downloadingItems;
    }

    public List<ClassificationBean> getClassificationBeans() {
        return classificationBeans;
    }

    public void setClassificationBeans(List<ClassificationBean> classificationBeans) {
        this.classificationBeans = classificationBeans;
    }

    /**
     * 列表无任何一行：既没有下载中的记录，也没有分类
     */
    public boolean isClassificationEmpty() {
        // Both lists must have been set, since a null list throws here; one downloading item and
        // no classifications still gives false.
        return classificationBeans.isEmpty() && downloadingItems.isEmpty();
    }
}
