// Stand-in for the download SDK's record of one download (a file, video or playback), as its store keeps it.
package downloader;

public class DownloadItem {
    public static final int STATUS_DONE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FAILED = 3;

    // set by the task builder
    public int downloadType;
    public int type;
    public int module;
    public String classification;
    public String parentName;
    public String parentId;
    public String periodTitle;
    public String chapterId;
    public String downloadKey;
    public String fileName;
    public String fileExt;
    public String fileUrl;
    public String extraInfo;
    public String token;
    public long roomId;
    public long videoId;
    // set by the store and the download
    public String uid;
    public int status;
    public int progress;
    public long totalSize;
    public long downloadedSize;
    /** Bytes per second. */
    public long speed;

    /** The course a download belongs to: its parent. */
    public static class CourseInfo {
        private final String courseId;
        private final String courseName;

        CourseInfo(String courseId, String courseName) {
            this.courseId = courseId;
            this.courseName = courseName;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }
    }

    public CourseInfo getCourseInfo() {
        return new CourseInfo(parentId, parentName);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public String getClassification() {
        return classification;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getSpeed() {
        return speed;
    }
}
