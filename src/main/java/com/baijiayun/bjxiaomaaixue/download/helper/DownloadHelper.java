/*
 * Static helpers for the download screens. They map folder names and show-type codes to labels,
 * SDK download types and icons, read the JSON extra info stored on each DownloadItem, and judge
 * validity by comparing its end time with server time. syncCourseValidEndTime fetches fresh end
 * times from the server and writes them into each matching item's extra info inside a database
 * transaction, which later isValid calls read. Unknown codes fall back to an empty label, null
 * types or a zero drawable id.
 */
package com.baijiayun.bjxiaomaaixue.download.helper;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseObserver;
import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.download.api.DownloadService;
import com.baijiayun.bjxiaomaaixue.download.bean.CourseValidBean;
import com.baijiayun.bjxiaomaaixue.helper.GsonHelper;
import com.baijiayun.bjxiaomaaixue.helper.RxJavaHelper;
import com.baijiayun.bjxiaomaaixue.helper.TimeManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import download.BjySdk;
import download.DatabaseHelper;
import downloader.DownloadItem;

import io.reactivex.disposables.Disposable;

import java.util.List;

import network.RetrofitManager;

public class DownloadHelper {

  /**
   * 文件夹的名称转换
   */
  public static String convertClassificationFolderName(String source) {
    // Any folder name not listed maps to an empty string.
    switch (source) {
      case "BJYCommonFile":
        return "课程点播回放下载";
      case "BJYCoursePackageFile":
        return "课时包排课下载";
      case "BJYOTOCourseWareFile":
        return "一对一约课课件下载";
      case "BJYClassWareFile":
        return "班级课件下载";
      default:
        return "";
    }
  }

  /**
   * An item with no extra JSON gets a fresh empty bean, so callers can set fields and serialize it
   * back without a null check.
   */
  public static DownloadExtraInfoBean getDownloadExtraInfo(DownloadItem item) {
    String extraJson = item.getExtraInfo();
    DownloadExtraInfoBean downloadExtraInfoBean;
    if (TextUtils.isEmpty(extraJson)) {
      downloadExtraInfoBean = new DownloadExtraInfoBean();
    } else {
      downloadExtraInfoBean = GsonHelper.getGsonInstance().fromJson(extraJson, DownloadExtraInfoBean.class);
    }
    return downloadExtraInfoBean;
  }

  /**
   * 根据显示类型返回下载类型：1 视频，2 文档，其他返回 null
   */
  public static BjySdk.DownloadType[] getDownloadTypeByShowType(int type) {
    // Show type 1 gathers four SDK video kinds (playback, video, video-audio and custom) into one
    // query. Type 2 covers library documents only, and any other value returns null.
    switch (type) {
      case 1:
        return new BjySdk.DownloadType[] {BjySdk.DownloadType.TYPE_PLAY_BACK, BjySdk.DownloadType.TYPE_VIDEO, BjySdk.DownloadType.TYPE_VIDEO_AUDIO, BjySdk.DownloadType.TYPE_CUSTOM};
      case 2:
        return new BjySdk.DownloadType[] {BjySdk.DownloadType.TYPE_LIBRARY};
    }
    return null;
  }

  /**
   * 下载是否有效
   */
  public static boolean isValid(DownloadItem item) {
    String extraJson = item.getExtraInfo();
    // Empty extra JSON is not special-cased here, unlike in getDownloadExtraInfo. Gson yields null
    // for a null or empty string, and the next check counts that as valid.
    DownloadExtraInfoBean downloadExtraInfoBean = GsonHelper.getGsonInstance().fromJson(extraJson, DownloadExtraInfoBean.class);
    // A zero end time means the download never expires.
    if (downloadExtraInfoBean == null || downloadExtraInfoBean.getValidEndTime() == 0) {
      return true;
    }
    // The comparison is strict and in seconds. With an end time of 1000, a server time of 999 is
    // valid but 1000 is already expired.
    return downloadExtraInfoBean.getValidEndTime() > TimeManager.getInstance().getServiceTimeSecond();
  }

  /**
   * 同步最新的课程有效期
   */
  public static void syncCourseValidEndTime(AppCompatActivity appCompatActivity, List<DownloadItem> downloadItems) {
    // A null or empty list sends no request.
    if (downloadItems == null || downloadItems.size() == 0) {
      return;
    }
    // Course ids are joined with a trailing comma that is cut off afterwards. For example, ids 12
    // and 34 build "12,34," and "12,34" is sent.
    StringBuilder ids = new StringBuilder();
    for (int i = 0; i < downloadItems.size(); i++) {
      ids.append(downloadItems.get(i).getCourseInfo().getCourseId());
      ids.append(",");
    }
    Log.d("DownloadHelper", "syncCourseValidEndTime: " + ids);
    // 去掉末尾多余的逗号
    String validIds = ids.substring(0, ids.length() - 1);
    // The request runs on the IO scheduler and results arrive on the main thread. AutoDispose
    // disposes the subscription at the matching lifecycle end of the given activity.
    RetrofitManager.getInstance().getRetrofit().create(DownloadService.class).getDownloadCourseValid(validIds).compose(RxJavaHelper.<BaseResponse<List<CourseValidBean>>>subscribeOnIoObserveOnMain())
              .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(appCompatActivity)))
              .subscribe(new BaseObserver<BaseResponse<List<CourseValidBean>>>() {
            @Override
            public void onPreRequest() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(BaseResponse<List<CourseValidBean>> model) {
              List<CourseValidBean> courseValidBeans = model.getData();
              // Each response entry is checked against every download, so several downloads of the
              // same course all receive the same end time.
              for (int i = 0; i < courseValidBeans.size(); i++) {
                for (int j = 0; j < downloadItems.size(); j++) {
                  CourseValidBean validBean = courseValidBeans.get(i);
                  // Matching is plain string equality between the response's course basis id and
                  // the item's course id.
                  if (validBean.getCourseBasisId().equals(downloadItems.get(j).getCourseInfo().getCourseId())) {
                    DownloadItem item = downloadItems.get(j);
                    final int validEndTime = courseValidBeans.get(i).getValidEndTime();
                    // Existing extra fields are kept; only the end time is replaced before the
                    // JSON is written back.
                    DownloadExtraInfoBean extraInfoBean = getDownloadExtraInfo(item);
                    extraInfoBean.setValidEndTime(validEndTime);
                    // The item's extra JSON is changed inside a DatabaseHelper transaction, and
                    // isValid later reads this updated value.
                    DatabaseHelper.getInstance().executeTransaction(new DatabaseHelper.Transaction(){
                      @Override
                      public void execute(DatabaseHelper realm) {
                        item.setExtraInfo(GsonHelper.getGsonInstance().toJson(extraInfoBean));
                      }
                    });
                  }
                }
              }
            }

            // On failure nothing is written, so items keep their previous end times.
            @Override
            public void onFail(Exception e) {

            }

            @Override
            public void onComplete() {
            }
          });
  }

  /**
   * 检测记录
   */
  public static boolean isValid(List<DownloadItem> downloadItems) {
    // A null or empty list counts as valid.
    if (downloadItems == null || downloadItems.size() == 0) {
      return true;
    }
    // Only the last item in the list decides the result for the whole list.
    DownloadItem downloadItem = downloadItems.get(downloadItems.size() - 1);
    return isValid(downloadItem);
  }


  public static int getTypeImg(int showType) {
    // Types 4 and 6 use the video icon, 2 and 5 the file icon, and 7 and 41 the audio icon. Any
    // other type returns 0, which Android treats as no resource.
    switch (showType) {
      case 4:
      case 6:
        return R.drawable.xmax_download_type_video;
      case 2:
        return R.drawable.xmax_download_type_file;
      case 7:
        return R.drawable.xmax_download_type_audio;
      case 5:
        return R.drawable.xmax_download_type_file;
      case 41:
        return R.drawable.xmax_download_type_audio;
      default:
        return 0;
    }
  }
}
