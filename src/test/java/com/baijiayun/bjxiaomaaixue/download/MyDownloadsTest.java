/*
 * Walks the whole my-downloads flow against a local SchoolApiServer. One handout and two videos
 * are queued through BJYDownloadHelper into the download SDK, which must first be initialised with
 * the server's domain and a download path. MyDownloadActivity is then opened by its router path.
 * Its folder list, finished items and downloading list are checked by searching Screen's text
 * dump. Every wait goes through waitFor, which idles the main looper so callbacks posted by
 * downloads and network replies run.
 */
package com.baijiayun.bjxiaomaaixue.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baijiayun.bjxiaomaaixue.MainActivity;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.Screen;
import com.baijiayun.bjxiaomaaixue.bean.BjyTokenData;
import com.baijiayun.bjxiaomaaixue.bean.BjyVideoInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.file.IFileInfo;
import com.baijiayun.bjxiaomaaixue.download.ui.DownloadingListActivity;
import com.baijiayun.bjxiaomaaixue.download.ui.MyDownloadActivity;
import com.baijiayun.bjxiaomaaixue.helper.BJYDownloadHelper;
import com.baijiayun.bjxiaomaaixue.helper.GsonHelper;
import com.baijiayun.bjxiaomaaixue.helper.sp.SharedPrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import downloader.DownloadSdk;
import sdk.SdkConfig;
import server.SchoolApiServer;

/** My downloads, opened by its router path, over a handout and videos queued through BJYDownloadHelper. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    private SchoolApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void foldersFinishedItemsDownloadingListAndBack() throws Exception {
        server = SchoolApiServer.start();
        SharedPrefsHelper.setNetWorkBaseUrl(server.baseUrl());
        // Of the three media files, video/102 is the large one with the small third argument; the
        // test relies on it still downloading after the other two have finished.
        server.putMedia("files/handout.pdf", new byte[3000], 1_000_000);
        server.putMedia("video/101", new byte[5000], 1_000_000);
        server.putMedia("video/102", new byte[2_000_000], 50_000);
        // Course 11, the handout's course, ended at second 1000, so its finished items show as
        // expired.
        server.courseValidEndTimes.put("11", 1000);
        Application app = RuntimeEnvironment.getApplication();
        // The download path is in external storage, which needs this permission to be granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadSdk.init(new SdkConfig.Builder(host).setUserId("7").setCustomDomain(server.baseUrl())
                .setDownloadPath(app.getExternalFilesDir("FileDownload").getPath()).build());

        BJYDownloadHelper.downloadHandout(host, handout(server.baseUrl() + "media/files/handout.pdf"));
        downloadVideo(host, "101", "第一讲");
        downloadVideo(host, "102", "第二讲");
        // Status 1 counts as finished and status 2 as still downloading, as the next assert shows
        // for video 102.
        waitFor(() -> BJYDownloadHelper.getDownloadItemWithVideoId(101).getStatus() == 1
                && BJYDownloadHelper.getDownloadItemWithFileUrl(server.baseUrl() + "media/files/handout.pdf").getStatus() == 1);
        assertEquals(2, BJYDownloadHelper.getDownloadItemWithVideoId(102).getStatus());

        // Navigating only records the start request; the activity is then built from the recorded
        // intent.
        ARouter.getInstance().build("/download/my_download").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyDownloadActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MyDownloadActivity.class, intent).setup().get();
        // The folders load asynchronously, so the test first waits for the class-ware folder and
        // then checks the rest.
        waitFor(() -> screen(activity).contains("班级课件下载"));
        // Only video 102 is still downloading, which gives the count of one in the summary row.
        assertTrue(screen(activity), screen(activity).contains("正在下载（1）") && screen(activity).contains("课程点播回放下载"));

        // Opens the class-ware folder, which holds the handout.
        row(activity, "班级课件下载").performClick();
        waitFor(() -> screen(activity).contains("已过期"));
        // The tag from the handout's extra info is shown in front of its file name.
        assertTrue(screen(activity), screen(activity).contains("[小教室]讲义"));

        // The first back press leaves the folder's items and returns to the folder list in the
        // same activity; only the second back press below finishes it.
        activity.onBackPressed();
        waitFor(() -> screen(activity).contains("课程点播回放下载"));
        ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Row 0 is the downloading summary, and clicking it starts DownloadingListActivity.
        Intent downloading = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadingListActivity.class.getName(), downloading.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(DownloadingListActivity.class, downloading).setup().get();
        // The video that is still running shows its title and a percentage.
        waitFor(() -> screen(list).contains("第二讲") && screen(list).contains("%"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static IFileInfo handout(String url) {
        return new IFileInfo() {
            public String getDownloadClassification() { return "BJYClassWareFile"; }
            // This is the same (9, true) extra info that DownloadRulesTest expects to carry the
            // [小教室] tag.
            public DownloadExtraInfoBean getDownloadExtraInfo() { return new DownloadExtraInfoBean(9, true); }
            public String getFileName() { return "讲义"; }
            public String getFileUrl() { return url; }
            public String getParentId() { return "11"; }
            public String getParentName() { return "数学"; }
        };
    }

    private static void downloadVideo(Activity host, String videoId, String title) {
        // The token and the video info are parsed from JSON so that they carry the same field
        // names the app receives.
        BjyTokenData token = GsonHelper.getGsonInstance().fromJson(
                "{type:'2',room_id:'5',video_id:'" + videoId + "',token:'t'}", BjyTokenData.class);
        BjyVideoInfoBean video = GsonHelper.getGsonInstance().fromJson("{BJYDownloadVideoId:'" + videoId
                + "',BJYCourseID:12,BJYCourseTitle:'语文',BJYCoursePeriodTitle:'" + title
                + "',BJYCourseType:4,BJYFileClassify:'BJYCommonFile'}", BjyVideoInfoBean.class);
        // Both videos belong to course 12 under BJYCommonFile, a course with no end time on the
        // server.
        BJYDownloadHelper.downloadVideo(host, token, video);
    }

    private static String screen(Activity activity) {
        return Screen.describe(activity.getWindow().getDecorView());
    }

    private static View row(Activity activity, String text) {
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only direct TextView children are compared, so a row whose text sits in a nested
            // view is not found.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        // The failure message includes the list's text dump, to show what was there instead.
        throw new AssertionError(text + " not in " + Screen.describe(list));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after 200 × 50 ms, about 10 s, and the final assert then reports the
        // failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
