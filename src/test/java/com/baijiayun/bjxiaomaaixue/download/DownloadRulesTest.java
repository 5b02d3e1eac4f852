/*
 * Checks DownloadHelper's static rules. Classification keys map to folder names. A download stays
 * valid while its extra info has no end time, or one later than now. syncCourseValidEndTime asks
 * the server for the end times of the items' courses and writes them into each item's extra info.
 * item and extra build DownloadItems with a course id and JSON extra info made with GsonHelper.
 */
package com.baijiayun.bjxiaomaaixue.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.download.helper.DownloadHelper;
import com.baijiayun.bjxiaomaaixue.helper.GsonHelper;
import com.baijiayun.bjxiaomaaixue.helper.sp.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import downloader.DownloadItem;
import downloader.DownloadSdk;
import sdk.SdkConfig;
import server.SchoolApiServer;

/** DownloadHelper: folder names, validity, and the course validity sync. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void folderNames() {
        assertEquals("课程点播回放下载", DownloadHelper.convertClassificationFolderName("BJYCommonFile"));
        assertEquals("课时包排课下载", DownloadHelper.convertClassificationFolderName("BJYCoursePackageFile"));
        assertEquals("一对一约课课件下载", DownloadHelper.convertClassificationFolderName("BJYOTOCourseWareFile"));
        assertEquals("班级课件下载", DownloadHelper.convertClassificationFolderName("BJYClassWareFile"));
        // An unknown key gives an empty name rather than null.
        assertEquals("", DownloadHelper.convertClassificationFolderName("Other"));
    }

    @Test
    public void validUntilEndTimeAndLastItemDecides() {
        // End times are in seconds, so now is cut down from milliseconds to match.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(DownloadHelper.isValid(item("11", null)));
        // An end time of 0 means there is no limit.
        assertTrue(DownloadHelper.isValid(item("11", extra(0))));
        assertTrue(DownloadHelper.isValid(item("11", extra(now + 100))));
        // An end time equal to now already counts as expired; it has to be later than now.
        assertFalse(DownloadHelper.isValid(item("11", extra(now))));
        // For a list only the last item decides. Here the last item is expired, so the list is
        // invalid even though the first has no limit.
        assertFalse(DownloadHelper.isValid(Arrays.asList(item("11", extra(0)), item("11", extra(now - 1)))));
        assertTrue(DownloadHelper.isValid(Arrays.asList(item("11", extra(now - 1)), item("11", extra(0)))));
        // An empty list counts as valid.
        assertTrue(DownloadHelper.isValid(Collections.emptyList()));
    }

    @Test
    public void syncMergesServerEndTimeIntoExistingExtraInfo() throws Exception {
        SchoolApiServer server = SchoolApiServer.start();
        try {
            SharedPrefsHelper.setNetWorkBaseUrl(server.baseUrl());
            // Only course 11 has an end time on the server; course 12 has none.
            server.courseValidEndTimes.put("11", 1000);
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            // The sync runs through the download SDK, which must first be initialised with a user
            // id.
            DownloadSdk.init(new SdkConfig.Builder(activity).setUserId("7").build());
            DownloadItem tagged = item("11", GsonHelper.getGsonInstance().toJson(new DownloadExtraInfoBean(9, true)));
            DownloadItem other = item("12", null);

            DownloadHelper.syncCourseValidEndTime(activity, Arrays.asList(tagged, other));
            // Each round idles the main looper so a result posted to it can run. After about 5 s
            // the loop stops and the asserts below fail.
            for (int i = 0; i < 100 && !tagged.getExtraInfo().contains("1000"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            DownloadExtraInfoBean merged = DownloadHelper.getDownloadExtraInfo(tagged);
            assertEquals(1000, merged.getValidEndTime());
            // The values set by the (9, true) constructor stay in place; only the end time is
            // merged in.
            assertEquals("[小教室]", merged.getShowTag());
            assertEquals(9, merged.getCourseType());
            // The server has no end time for course 12, so its null extra info stays null.
            assertNull(other.getExtraInfo());
            // Both course ids go out in a single request, joined by commas in list order.
            assertEquals("11,12", server.requests("/api/app/myDownload").get(0).params.get("course_basis_id"));
        } finally {
            server.stop();
        }
    }

    private static DownloadItem item(String courseId, String extraInfo) {
        DownloadItem item = new DownloadItem();
        item.parentId = courseId;
        item.extraInfo = extraInfo;
        return item;
    }

    private static String extra(long validEndTime) {
        DownloadExtraInfoBean bean = new DownloadExtraInfoBean();
        // Second-based times such as now + 100 fit in an int.
        bean.setValidEndTime((int) validEndTime);
        return GsonHelper.getGsonInstance().toJson(bean);
    }
}
