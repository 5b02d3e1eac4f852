/*
 * Mutable holder for one classification string, by which finished downloads are grouped.
 */
package com.baijiayun.bjxiaomaaixue.download.bean;

/**
 * desc: 一个下载文件夹（分类）
 */
public class ClassificationBean {
    private String classification;

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }
}
