/*
 * Course file description passed in from JS; with private fields, no setters and no constructor,
 * its values can only be set reflectively, for example by Gson, and any getter may return null.
 */
package com.baijiayun.bjxiaomaaixue.bean;

/**
 * JS 传来的课件信息（downloadFileInfo）
 */
public class FileInfoBean {
    private String fileUrl;
    private String fileType;
    private String fileName;
    private String secFileName;
    private String className;
    private String courseId;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSecFileName() {
        return secFileName;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseId() {
        return courseId;
    }
}
