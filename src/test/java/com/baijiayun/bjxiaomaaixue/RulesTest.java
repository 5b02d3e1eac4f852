/*
 * Robolectric tests that pin small app rules: privacy status and reminder flags in ConfigManager,
 * the fast-request window, the saved video play status, parameter keys and bean getters, a Parcel
 * round trip of a video info bean, and how BaseSimpleObserver routes results. Each test drives the
 * singletons or beans directly. The first assertions of the first two tests depend on fresh
 * default state, since the singletons keep whatever was saved before.
 */
package com.baijiayun.bjxiaomaaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.base.BaseSimpleObserver;
import com.baijiayun.bjxiaomaaixue.bean.BjyVideoInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.ClockActivityBean;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.consts.ConstsCollect;
import com.baijiayun.bjxiaomaaixue.helper.VideoPlayConfigHelper;
import com.baijiayun.bjxiaomaaixue.helper.config.ConfigManager;
import com.baijiayun.blive.network.BLiveConstants;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void privacyStatusReminderAndFastRequests() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // Statuses 1 and 2 count as not agreed and 3 as agreed; the first assertion needs the
        // default status of 1.
        assertEquals(1, config.getAppPrivacyStatus());
        assertTrue(config.isPrivacyNotAgree());
        config.setAppPrivacyStatus(2);
        assertTrue(config.isPrivacyNotAgree());
        config.setAppPrivacyStatus(3);
        assertFalse(config.isPrivacyNotAgree());

        // The reminder is due until showReminder records it, and after that it is not due.
        assertTrue(config.needShowReminder());
        config.showReminder();
        assertFalse(config.needShowReminder());

        // lastReqTime is a private static field, so it is reached by reflection and set with a
        // null receiver to place the previous request at chosen times.
        Field last = ConfigManager.class.getDeclaredField("lastReqTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        assertFalse(ConfigManager.isFastReq());
        last.setLong(null, System.currentTimeMillis() - 2900);
        // 2900 ms after the last request counts as fast and 3000 ms does not, so the cut-off lies
        // between the two.
        assertTrue(ConfigManager.isFastReq());
        last.setLong(null, System.currentTimeMillis() - 3000);
        assertFalse(ConfigManager.isFastReq());
        // A last request 60 s in the future must not count as fast, so a negative gap falls
        // outside the window.
        last.setLong(null, System.currentTimeMillis() + 60000);   // clock moved back
        assertFalse(ConfigManager.isFastReq());
    }

    @Test
    public void videoPlayStatusMatchesOnlyTheSavedOne() {
        VideoPlayConfigHelper helper = VideoPlayConfigHelper.getInstance();
        // With nothing saved, none of the three statuses match.
        assertFalse(helper.isVideoPlayStatusNext() || helper.isVideoPlayStatusPause() || helper.isVideoPlayStatusLoop());
        helper.saveVideoPlayStatus(2);
        // Saved values 1, 2 and 3 stand for next, pause and loop, and each check matches only the
        // value last saved.
        assertTrue(helper.isVideoPlayStatusPause());
        assertFalse(helper.isVideoPlayStatusNext() || helper.isVideoPlayStatusLoop());
        helper.saveVideoPlayStatus(3);
        assertTrue(helper.isVideoPlayStatusLoop());
        helper.saveVideoPlayStatus(1);
        assertTrue(helper.isVideoPlayStatusNext());
    }

    @Test
    public void beansAndConstants() {
        // COURSE, TEACHER and LIBRARY each have their own key, and type 3 gets the plain id key.
        assertEquals("course_basis_id", ConstsCollect.getParamsKey(ConstsCollect.COURSE));
        assertEquals("teacher_id", ConstsCollect.getParamsKey(ConstsCollect.TEACHER));
        assertEquals("library_id", ConstsCollect.getParamsKey(ConstsCollect.LIBRARY));
        assertEquals("id", ConstsCollect.getParamsKey(3));

        Gson gson = new Gson();
        // An https poster URL counts as having a poster; a bare path or a missing poster does not.
        assertTrue(gson.fromJson("{\"poster_img\":\"https://a/b.png\"}", ClockActivityBean.class).isHasPost());
        assertFalse(gson.fromJson("{\"poster_img\":\"/b.png\"}", ClockActivityBean.class).isHasPost());
        assertFalse(new ClockActivityBean().isHasPost());

        // Type 9 gets the small-classroom or big-classroom tag depending on its flag, while type 4
        // and a bean with no arguments get an empty tag.
        assertEquals("[小教室]", new DownloadExtraInfoBean(9, true).getShowTag());
        assertEquals("[大教室]", new DownloadExtraInfoBean(9, false).getShowTag());
        assertEquals("", new DownloadExtraInfoBean(4, true).getShowTag());
        assertEquals("", new DownloadExtraInfoBean().getShowTag());

        // Index 0 gives the production host, 1 the beta host and -1 the test host.
        assertEquals("https://rtc-api.example/", BLiveConstants.getHostUrl(0));
        assertEquals("https://rtc-api-beta.example/", BLiveConstants.getHostUrl(1));
        assertEquals("https://rtc-api-test.example/", BLiveConstants.getHostUrl(-1));
    }

    @Test
    public void videoInfoSurvivesAParcel() {
        BjyVideoInfoBean bean = new Gson().fromJson("{\"BJYChapterId\":3,\"BJYCoursePeriodTitle\":\"p\",\"BJYCourseID\":5,"
                + "\"BJYDownloadVideoId\":\"v9\",\"BJYCourseTitle\":\"c\",\"BJYCourseType\":7,\"BJYCourseValiabeTime\":60,"
                + "\"BJYRoomType\":\"r\",\"BJYCoursePackageFileName\":\"f\"}", BjyVideoInfoBean.class);
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading, or createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0);
        BjyVideoInfoBean copy = BjyVideoInfoBean.CREATOR.createFromParcel(parcel);
        // Comparing the Gson JSON of both beans checks every serialized field in one assertion.
        assertEquals(new Gson().toJson(bean), new Gson().toJson(copy));
        // A field absent from the JSON stays null through the parcel.
        assertEquals(null, copy.getBJYFileClassify());
        assertEquals("f", copy.getbJYCoursePackageFileName());
    }

    @Test
    public void observerSplitsSuccessFailureAndError() {
        List<String> seen = new ArrayList<>();
        // The anonymous observer records each outcome as a string, so routing and order are
        // checked in one assertion.
        BaseSimpleObserver<BaseResponse> observer = new BaseSimpleObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                seen.add("ok " + response.getData());
            }

            @Override
            public void onFail(Exception e) {
                seen.add("fail " + e.getMessage());
            }
        };
        Gson gson = new Gson();
        observer.onNext(gson.fromJson("{\"code\":200,\"data\":\"d\"}", BaseResponse.class));
        // Codes other than 200, 401 included, go to onFail with the response's msg as the message.
        observer.onNext(gson.fromJson("{\"code\":401,\"msg\":\"login\"}", BaseResponse.class));
        observer.onNext(gson.fromJson("{\"code\":500,\"msg\":\"bad\"}", BaseResponse.class));
        // An IOException reaches onFail with a fixed network-failure text in place of its own
        // message, while the IllegalStateException keeps its own.
        observer.onError(new IOException("reset"));
        observer.onError(new IllegalStateException("state"));
        assertEquals(List.of("ok d", "fail login", "fail bad", "fail 网络连接失败，请检查网络", "fail state"), seen);
    }
}
