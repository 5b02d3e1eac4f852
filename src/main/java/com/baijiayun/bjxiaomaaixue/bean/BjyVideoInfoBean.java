/*
 * Carries one course video's identifiers and titles, filled by Gson from JSON keys prefixed BJY,
 * and lets the object travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor write and read the ten fields in one fixed order, and CREATOR is how the
 * platform rebuilds single instances and arrays from a Parcel.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BjyVideoInfoBean implements Parcelable {

    /**
     * Gson fills each field from the key in its SerializedName, so renaming a field keeps the JSON
     * mapping while changing an annotation breaks it.
     */
    @SerializedName("BJYChapterId")
    private int bJYChapterId;
    @SerializedName("BJYCoursePeriodTitle")
    private String bJYCoursePeriodTitle;
    @SerializedName("BJYCourseID")
    private int bJYCourseID;
    @SerializedName("BJYDownloadVideoId")
    private String bJYDownloadVideoId;
    @SerializedName("BJYCourseTitle")
    private String bJYCourseTitle;
    @SerializedName("BJYCourseType")
    private int bJYCourseType;
    @SerializedName("BJYCourseValiabeTime")
    private int bJYCourseValiabeTime;
    @SerializedName("BJYRoomType")
    private String bJYRoomType;
    @SerializedName("BJYFileClassify")
    private String bJYFileClassify;
    @SerializedName("BJYCoursePackageFileName")
    private String bJYCoursePackageFileName;

    /**
     * Reads in exactly the order writeToParcel writes: int, String, int, String, String, int, int,
     * String, String, String. Adding, removing or reordering a field in one method but not the
     * other shifts every later read and yields wrong values.
     */
    public BjyVideoInfoBean(Parcel in) {
        bJYChapterId = in.readInt();
        bJYCoursePeriodTitle = in.readString();
        bJYCourseID = in.readInt();
        bJYDownloadVideoId = in.readString();
        bJYCourseTitle = in.readString();
        bJYCourseType = in.readInt();
        bJYCourseValiabeTime = in.readInt();
        bJYRoomType = in.readString();
        bJYFileClassify = in.readString();
        bJYCoursePackageFileName = in.readString();
    }

    public int getBJYChapterId() {
        return bJYChapterId;
    }

    public int getBJYCourseID() {
        return bJYCourseID;
    }

    public String getBJYCoursePeriodTitle() {
        return bJYCoursePeriodTitle;
    }

    public String getBJYCourseTitle() {
        return bJYCourseTitle;
    }

    public int getBJYCourseType() {
        return bJYCourseType;
    }

    public int getBJYCourseValiabeTime() {
        return bJYCourseValiabeTime;
    }

    public String getBJYDownloadVideoId() {
        return bJYDownloadVideoId;
    }

    public String getBJYFileClassify() {
        return bJYFileClassify;
    }

    public String getBJYRoomType() {
        return bJYRoomType;
    }

    /**
     * Unlike the other accessors, this getter and its setter use a lowercase b prefix, so callers
     * must use that exact spelling.
     */
    public String getbJYCoursePackageFileName() {
        return bJYCoursePackageFileName;
    }

    public void setBJYChapterId(int bJYChapterId) {
        this.bJYChapterId = bJYChapterId;
    }

    public void setBJYCourseID(int bJYCourseID) {
        this.bJYCourseID = bJYCourseID;
    }

    public void setBJYCoursePeriodTitle(String bJYCoursePeriodTitle) {
        this.bJYCoursePeriodTitle = bJYCoursePeriodTitle;
    }

    public void setBJYCourseTitle(String bJYCourseTitle) {
        this.bJYCourseTitle = bJYCourseTitle;
    }

    public void setBJYCourseType(int bJYCourseType) {
        this.bJYCourseType = bJYCourseType;
    }

    public void setBJYCourseValiabeTime(int bJYCourseValiabeTime) {
        this.bJYCourseValiabeTime = bJYCourseValiabeTime;
    }

    public void setBJYDownloadVideoId(String bJYDownloadVideoId) {
        this.bJYDownloadVideoId = bJYDownloadVideoId;
    }

    public void setBJYFileClassify(String bJYFileClassify) {
        this.bJYFileClassify = bJYFileClassify;
    }

    public void setBJYRoomType(String bJYRoomType) {
        this.bJYRoomType = bJYRoomType;
    }

    public void setbJYCoursePackageFileName(String bJYCoursePackageFileName) {
        this.bJYCoursePackageFileName = bJYCoursePackageFileName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; every field is written unconditionally, and a null String written here
     * comes back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bJYChapterId);
        dest.writeString(bJYCoursePeriodTitle);
        dest.writeInt(bJYCourseID);
        dest.writeString(bJYDownloadVideoId);
        dest.writeString(bJYCourseTitle);
        dest.writeInt(bJYCourseType);
        dest.writeInt(bJYCourseValiabeTime);
        dest.writeString(bJYRoomType);
        dest.writeString(bJYFileClassify);
        dest.writeString(bJYCoursePackageFileName);
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel instances and to
     * allocate typed arrays when reading Parcel arrays.
     */
    public static final Creator<BjyVideoInfoBean> CREATOR = new Creator<BjyVideoInfoBean>() {
        @Override
        public BjyVideoInfoBean createFromParcel(Parcel in) {
            return new BjyVideoInfoBean(in);
        }

        @Override
        public BjyVideoInfoBean[] newArray(int size) {
            return new BjyVideoInfoBean[size];
        }
    };
}
