/*
 * Stores extra information kept with a download: course type, class size flag, a display tag and a
 * valid end time. The two-argument constructor derives the tag only for double-teacher course
 * types.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import com.baijiayun.bjxiaomaaixue.consts.ConstsCouseType;

/**
 * 下载额外信息
 */
public class DownloadExtraInfoBean {
    public int courseType;
    public boolean isSmallClass;
    private String showTag;
    private int validEndTime;

    /**
     * Leaves showTag null and the numeric and boolean fields at their defaults.
     */
    public DownloadExtraInfoBean() {
    }

    public int getCourseType() {
        return courseType;
    }

    public String getShowTag() {
        // Returns "" rather than null, because showTag stays null unless set or derived.
        return showTag == null ? "" : showTag;
    }

    public int getValidEndTime() {
        return validEndTime;
    }

    public boolean isSmallClass() {
        return isSmallClass;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setShowTag(String showTag) {
        this.showTag = showTag;
    }

    public void setSmallClass(boolean smallClass) {
        isSmallClass = smallClass;
    }

    public void setValidEndTime(int validEndTime) {
        this.validEndTime = validEndTime;
    }

    public DownloadExtraInfoBean(int courseType, boolean isSmallClass) {
        this.courseType = courseType;
        this.isSmallClass = isSmallClass;
        // For a double-teacher type, isSmallClass true gives "[小教室]" and false gives "[大教室]"; any
        // other type leaves showTag null.
        if (ConstsCouseType.isDoubleTeacher(courseType)) {
            showTag = isSmallClass ? "[小教室]" : "[大教室]";
        }
    }
}
