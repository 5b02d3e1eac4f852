/*
 * Checks the two study-time reporters against a local SchoolApiServer. Each submit measures the
 * time since the helper's private startTime, and started sets that field by reflection to fake how
 * long playback ran. Requests go out asynchronously, so await polls the server's request log for a
 * path until the expected count arrives. The base URL is set in start, before any helper call.
 */
package com.baijiayun.bjxiaomaaixue;

import static org.junit.Assert.assertEquals;

import com.baijiayun.bjxiaomaaixue.helper.sp.SharedPrefsHelper;
import com.baijiayun.bjxiaomaaixue.time.VideoPlayBackTimeRecordHelper;
import com.baijiayun.bjxiaomaaixue.time.VideoStudyTimeRecordHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.SchoolApiServer;

@RunWith(RobolectricTestRunner.class)
public class StudyTimeTest {
    private static final String VIDEO = "/api/app/study/videoTime";
    private static final String PLAYBACK = "/api/app/study/playbackTime";
    private SchoolApiServer server;

    @Before
    public void start() throws Exception {
        server = SchoolApiServer.start();
        // Points the app's requests at the local server; this has to happen before a helper sends
        // anything.
        SharedPrefsHelper.setNetWorkBaseUrl(server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void videoReportsWholeSecondsCappedAtTen() throws Exception {
        VideoStudyTimeRecordHelper helper = VideoStudyTimeRecordHelper.getInstance();
        started(helper, 0);
        helper.submitStudyRecord("31", 120);        // never started: capped to 10
        await(VIDEO, 1);
        started(helper, 3700);
        helper.submitStudyRecord("31", 124);        // 3.7 s -> 3
        // The previous submit restarted the clock, so less than a second has passed and nothing is
        // sent.
        helper.submitStudyRecord("31", 124);        // < 1 s -> nothing
        started(helper, 5000);
        helper.submitStudyRecord("", 124);          // no chapter -> nothing
        // Only two requests arrive, the first with 10 and the second with 3; 10 + 3 is the 13 the
        // server keeps for chapter_31.
        List<SchoolApiServer.Request> sent = await(VIDEO, 2);
        assertEquals(Map.of("chapter_id", "31", "time", "120", "current_time", "10"), sent.get(0).params);
        assertEquals("3", sent.get(1).params.get("current_time"));
        assertEquals(13, (int) server.studySeconds.get("chapter_31"));
    }

    @Test
    public void playbackNeedsBothIdsAndSendsCourseAsCourseBasisId() throws Exception {
        VideoPlayBackTimeRecordHelper helper = VideoPlayBackTimeRecordHelper.getInstance();
        started(helper, 25000);
        // A period id of 0 sends nothing, even though 25 s have passed.
        helper.submitStudyRecord(7, 0, 600, 30);    // no period id -> nothing
        started(helper, 6200);
        helper.submitStudyRecord(7, 8, 600, 30);
        // 6.2 s is cut to 6 for current_time, and the first argument, 7, goes out as
        // course_basis_id.
        List<SchoolApiServer.Request> sent = await(PLAYBACK, 1);
        assertEquals(Map.of("course_periods_id", "8", "course_basis_id", "7", "total_time", "600",
                "current_time", "6", "last_time", "30"), sent.get(0).params);
    }

    /** Puts the helper's clock the given milliseconds in the past. */
    private static void started(Object helper, long agoMillis) throws Exception {
        Field startTime = helper.getClass().getDeclaredField("startTime");
        startTime.setAccessible(true);
        // 0 means never started; any other value sets the clock agoMillis before now. For example,
        // 3700 reads back as 3 whole seconds.
        startTime.setLong(helper, agoMillis == 0 ? 0 : System.currentTimeMillis() - agoMillis);
    }

    private List<SchoolApiServer.Request> await(String path, int count) throws InterruptedException {
        // The wait gives up after 100 × 50 ms, about 5 s, and the size assert then fails.
        for (int i = 0; i < 100 && server.requests(path).size() < count; i++) {
            Thread.sleep(50);
        }
        // The extra wait gives time for a request that should not have been sent to arrive, so
        // that the exact count below catches it.
        Thread.sleep(200);
        List<SchoolApiServer.Request> sent = server.requests(path);
        assertEquals(count, sent.size());
        return sent;
    }
}
