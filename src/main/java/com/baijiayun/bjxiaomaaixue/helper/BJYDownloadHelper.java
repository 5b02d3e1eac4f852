/*
 * Queues downloads through the BjySdk task builder once write-storage permission is granted, and
 * looks up stored download records. Handout files become custom-type tasks keyed by file name plus
 * URL. For videos, the token type decides between a playback task keyed by room id and a video or
 * audio task keyed by video id. Both download methods cast the context to Activity, so callers
 * must pass an Activity. The two lookups query the download database by file URL or by video id.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.baijiayun.bjxiaomaaixue.bean.BjyTokenData;
import com.baijiayun.bjxiaomaaixue.bean.BjyVideoInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.file.IFileInfo;
import com.baijiayun.bjxiaomaaixue.consts.ConstsCouseType;
import com.baijiayun.bjxiaomaaixue.utils.FileUtils;

import util.StringUtils;
import util.ToastUtils;

import player.FloatPlayerManager;

import download.BjySdk;
import download.BjySdk.DownloadType;
import download.DatabaseHelper;

import permission.PermissionManager;
import downloader.DownloadItem;
import task.DownloadTaskBuilder;

public class BJYDownloadHelper {

    /**
     * Requests storage permission and then queues the handout file for download.
     *
     * @param context
     * @param fileInfo
     */
    public static void downloadHandout(final Context context, IFileInfo fileInfo) {
        // The permission result arrives in the callback, and the task is only built and started
        // when it is granted.
        PermissionManager.getInstance().requestPermission(((Activity) context), isPermitted -> {
            if (!isPermitted) {
                ToastUtils.show(context, "您需要打开存储权限");
                return;
            }
            // The same type is passed to createTask and, through value(), to setType, so the two
            // always agree.
            DownloadType downloadType = DownloadType.TYPE_CUSTOM;
            DownloadTaskBuilder builder = BjySdk.createTask(downloadType);
            builder.setClassification(fileInfo.getDownloadClassification())
                    .setType(downloadType.value())
                    .setParentName(fileInfo.getParentName())
                    .setParentId(fileInfo.getParentId())
                    .setDownloadKey(fileInfo.getFileName() + fileInfo.getFileUrl())
                    .setFileName(fileInfo.getFileName())
                    .setFileExt(FileUtils.getFileExt(fileInfo.getFileUrl()))
                    .setFileUrl(fileInfo.getFileUrl())
                    .setExtraInfo(GsonHelper.getGsonInstance().toJson(fileInfo.getDownloadExtraInfo()));
            builder.start();
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void downloadVideo(final Context context, BjyTokenData tokenData, BjyVideoInfoBean videoInfoBean) {
        // Unlike downloadHandout, the callback body is posted to the UI thread, so the toasts and
        // task start run there.
        PermissionManager.getInstance().requestPermission(((Activity) context), isPermitted -> ((Activity) context).runOnUiThread(() -> {
            if (!isPermitted) {
                ToastUtils.show(context, "您需要打开存储权限");
                return;
            }
            DownloadTaskBuilder builder;
            // Token type "1" or "4" takes the playback path, and any other type is handled as a
            // single video.
            if ("1".equals(tokenData.getType()) || "4".equals(tokenData.getType())) {
                if(tokenData.isRoomEmpty()){
                    ToastUtils.show(context,"暂无回放");
                    return;
                }
                // Any sub-type other than "huifang" returns silently, with no toast.
                if (!"huifang".equals(tokenData.getSub_type())) {
                    return;
                }
                builder = BjySdk.createTask(DownloadType.TYPE_PLAY_BACK);
                // Long.parseLong throws NumberFormatException if the room id is not a plain
                // decimal number.
                builder.setRoomId(Long.parseLong(tokenData.getRoom_id()));
            } else {
                // An empty video id stops here with a toast, before parseLong could throw on it.
                if (StringUtils.isEmpty(tokenData.getVideo_id())) {
                    ToastUtils.show(context, "未获取到下载资源");
                    return;
                }
                // An audio course type selects TYPE_VIDEO_AUDIO, and every other type selects
                // TYPE_VIDEO.
                builder = BjySdk.createTask(ConstsCouseType.isAudio(videoInfoBean.getBJYCourseType()) ? DownloadType.TYPE_VIDEO_AUDIO : DownloadType.TYPE_VIDEO);
                builder.setVideoId(Long.parseLong(tokenData.getVideo_id()));
            }
            DownloadExtraInfoBean extraInfoBean = new DownloadExtraInfoBean();
            extraInfoBean.setValidEndTime(videoInfoBean.getBJYCourseValiabeTime());
            // Package files are grouped under the package file name, and everything else under the
            // course title.
            String parentName = "BJYCoursePackageFile".equals(videoInfoBean.getBJYFileClassify()) ? videoInfoBean.getbJYCoursePackageFileName() : videoInfoBean.getBJYCourseTitle();
            builder.setModule(FloatPlayerManager.TYPE_BJY)
                    .setClassification(videoInfoBean.getBJYFileClassify())
                    .setType(videoInfoBean.getBJYCourseType())
                    .setParentName(parentName)
                    .setParentId("" + videoInfoBean.getBJYCourseID())
                    .setPeriodTitle(videoInfoBean.getBJYCoursePeriodTitle())
                    .setChapterId("" + videoInfoBean.getBJYChapterId())
                    .setDownloadKey(videoInfoBean.getBJYDownloadVideoId())
                    .setFileName(videoInfoBean.getBJYCoursePeriodTitle())
                    .setExtraInfo(GsonHelper.getGsonInstance().toJson(extraInfoBean))
                    .setToken(tokenData.getToken());
            builder.start();
        }), Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Returns the first record whose fileUrl equals the argument.
     */
    public static DownloadItem getDownloadItemWithFileUrl(String fileUrl) {
        return DatabaseHelper.getInstance().where(DownloadItem.class)
                .equalTo("fileUrl", fileUrl).findFirst();
    }

    public static DownloadItem getDownloadItemWithVideoId(long videoId) {
        return DatabaseHelper.getInstance().where(DownloadItem.class)
                .equalTo("videoId", videoId).findFirst();
    }
}
