/*
 * Calls AppActionModule's methods by name through a ReactHost and checks their results, dialogs,
 * toasts, started intents and emitted events against a local test server. Each test gets a fresh
 * host in start, and its server is stopped in stop. Helpers cover shared steps. initSdk has to run
 * before any download method. showReminder has to run before the privacy clicks. click fires a
 * view in the latest dialog and then calls report before the asserts.
 */
package com.baijiayun.bjxiaomaaixue.module;

import static com.baijiayun.bjxiaomaaixue.module.ReactHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baijiayun.bjxiaomaaixue.MainActivity;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.event.PermissionSensitiveEvent;
import com.baijiayun.bjxiaomaaixue.helper.BJYDownloadHelper;
import com.baijiayun.bjxiaomaaixue.helper.VideoPlayConfigHelper;
import com.baijiayun.bjxiaomaaixue.helper.config.ConfigManager;
import com.baijiayun.bjxiaomaaixue.service.ScreenStatusReceiver;
import com.baijiayun.bjxiaomaaixue.ui.FilePreviewActivity;
import com.baijiayun.bjxiaomaaixue.widget.dialog.LoadingView;
import com.baijiayun.bjxiaomaaixue.wxapi.WXPayEntryActivity;
import com.baijiayun.livecore.LiveSDK;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import download.DatabaseHelper;
import downloader.DownloadItem;
import downloader.DownloadSdk;
import eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** AppActionModule's methods, each called as JS calls it on the started app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppActionModuleTest {
    private ReactHost host;
    /**
     * Collects isInit from every PermissionSensitiveEvent once showReminder subscribes.
     */
    private final List<Boolean> posted = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = new ReactHost();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void configurationVersionAndDeviceId() throws Exception {
        // The name, the SaaS flag, the version code and the version name are joined by spaces so
        // that one assert covers all four.
        assertEquals("示例学堂 0 1 1.0.0", host.js("getAppName") + " " + host.js("isSaasSchool") + " "
                + host.js("getVersionCode") + " " + host.js("getVersionName"));
        assertEquals("3.18.4", ((ReadableMap) host.js("getBjyPlaySDKVersion")).toHashMap().get("live_core"));
        // The device id is the push agent's registration id.
        assertEquals(PushAgent.getInstance(host.app).getRegistrationId(), host.js("getDeviceId"));
    }

    @Test
    public void switchSchoolNormalisesTheAddress() throws Exception {
        // An empty value keeps the host at the test server's base URL.
        host.js("saveSwitchSchoolInfo", "");
        assertEquals(host.server.baseUrl(), host.js("getAppNetworkHost"));
        host.js("saveSwitchSchoolInfo", "{\"pc\":\"school.example.com\"}");
        assertEquals("https://school.example.com/", host.js("getAppNetworkHost"));
        host.js("saveSwitchSchoolInfo", "{\"pc\":\"http://school.example.com/a\"}");
        // A given scheme and path are kept and only the slash is added; the site host reads the
        // same setting.
        assertEquals("http://school.example.com/a/", host.js("getSiteNetworkHost"));
    }

    @Test
    public void updateCheckAndCache() throws Exception {
        host.js("checkAppUpdate");
        // With the server's default release, the dialog says the installed 1.0.0 is the latest.
        // dialogText holds the dialog's texts, each quoted and separated by spaces.
        host.waitFor(() -> host.dialogText.equals("\"当前版本\" \"1.0.0当前版本为最新版本\" \"确定\""));
        // Version code 2 is above the app's version code of 1, so an update is offered.
        host.server.latestRelease.putAll(java.util.Map.of("version_code", 2, "version_name", "1.1.0"));
        host.js("checkAppUpdate");
        host.waitFor(() -> host.dialogText.contains("\"1.1.0\""));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        host.report();
        // Confirming the dialog opens the server's APK URL with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " " + host.server.baseUrl() + "media/app-release.apk",
                host.started.getAction() + " " + host.started.getData());
        // A version code that is not a number makes the check fail with a toast instead of a
        // dialog.
        host.server.latestRelease.put("version_code", "none");
        host.js("checkAppUpdate");
        host.waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));

        // 3 × 1024 × 1024 / 2 is 1,572,864 bytes, which is 1.5 × 1,048,576, shown as 1.50MB with
        // two decimals.
        Files.write(new File(host.app.getCacheDir(), "a.bin").toPath(), new byte[3 * 1024 * 1024 / 2]);
        assertEquals("1.50MB", host.js("getCacheSize"));
        host.js("clearCache");
        host.waitFor(() -> "已清除缓存".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the empty cache reads 0B.
        assertEquals("0B", host.js("getCacheSize"));
    }

    @Test
    public void eyeProtectionMasksEveryActivity() throws Exception {
        host.js("initProtectEye", "#40FF0000", true);
        // Init alone leaves the mask off; only switchEyeProtect turns it on.
        assertEquals("false", host.js("getEyeProtect"));
        host.js("switchEyeProtect", true);
        // The current activity's mask has exactly the colour given to init.
        assertEquals(0x40FF0000, mask(host.activity).getColor());
        // A colour that cannot be parsed is not an error; the next screen gets the default colour
        // checked below.
        host.js("initProtectEye", "not a colour", true);
        host.js("toPage", "preview/detail", map());
        // A screen opened after switching on gets the mask too, not just the activity that was
        // current.
        assertEquals(0x26C9AC54, mask(host.screen).getColor());
        assertEquals("true", host.js("getEyeProtect"));
    }

    private static ColorDrawable mask(android.app.Activity activity) {
        // The mask is found by its tag in the decor view, and null is returned when no mask is
        // attached.
        View mask = activity.getWindow().getDecorView().findViewWithTag("eye_protect_mask");
        return mask == null ? null : (ColorDrawable) mask.getBackground();
    }

    @Test
    public void toPageOpensTheScreensWithTheirExtras() throws Exception {
        // The download screens need the SDK to be set up first.
        initSdk();
        host.js("toPage", "download/my_downloaded", map());
        assertEquals(".download.ui.MyDownloadActivity", host.started.getComponent().getShortClassName());
        host.server.libraryFiles.put(7, "library/b.pdf");
        // The server maps library id 7 to a file path, and the detail page loads that path from
        // the server's media URL.
        host.js("toPage", "library/detail", map("id", 7));
        WebView web = host.screen.findViewById(R.id.web_view);
        host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(host.server.baseUrl() + "media/library/b.pdf", shadowOf(web).getLastLoadedUrl());
        // The library detail page hides its download button.
        assertEquals(View.GONE, host.screen.findViewById(R.id.btn_download).getVisibility());
        host.js("toPage", "preview/detail", map("uri", "http://x/a.pdf", "title", "讲义", "className", "数学",
                "warkType", 2, "id", 11, "fileType", "BJYCourseFile"));
        // Each JS field ends up in a getter: uri as the file URL, title as the file name,
        // className as the parent name, id as the parent id and fileType as the classification.
        // warkType goes out as the int extra named fileType.
        FilePreviewActivity preview = (FilePreviewActivity) host.screen;
        assertEquals("http://x/a.pdf 讲义 数学 11 BJYCourseFile 2", preview.getFileUrl() + " " + preview.getFileName() + " "
                + preview.getParentName() + " " + preview.getParentId() + " " + preview.getDownloadClassification()
                + " " + host.started.getIntExtra("fileType", 0));
    }

    @Test
    public void playbackSettingsFloatPlayerAndLoadingDialog() throws Exception {
        host.js("configApprecordedResponseEvent", "3");
        host.js("configApprecordedResponseEvent", "next");
        // After "3" and then "next", the loop flag is on.
        assertTrue(VideoPlayConfigHelper.getInstance().isVideoPlayStatusLoop());
        host.js("configDownloadRequestToken", "t1");
        // The token is stored in the app_init_setting preferences under request_token_key.
        assertEquals("t1", host.app.getSharedPreferences("app_init_setting", 0).getString("request_token_key", ""));
        ScreenStatusReceiver.getInstance().registSreenStatusReceiver(host.app);
        host.context.onHostResume(null); // the app in the background
        // Closing the float player while no activity is current unregisters the screen receiver
        // registered above, as checked below.
        host.js("closeFloatVideoPlayerView");
        // Makes the activity current again so later calls have a screen.
        host.context.onHostResume(host.activity);
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        host.js("showLoadingDialog");
        LoadingView spinner = ShadowDialog.getLatestDialog().findViewById(R.id.loading_view);
        // While it is shown, dialogText holds only the loading text and the spinner runs.
        assertTrue(host.dialogText.equals("\"加载中\"") && spinner.isRunning());
        host.js("hideLoadingDialog");
        // Hiding closes the dialog and stops the spinner.
        assertTrue(host.dialogText.isEmpty() && !spinner.isRunning());
    }

    @Test
    public void thirdPartyLoginAnswersThePromise() throws Exception {
        List<String> answers = new ArrayList<>();
        Promise promise = new Promise() {
            @Override
            public void resolve(Object value) {
                // Each resolved value is recorded in its string form, so a map reads as
                // {key=value}.
                answers.add("" + value);
            }

            @Override
            public void reject(String code, String message) {
                answers.add("reject " + code);
            }
        };
        // Type 2 logs in and resolves with the uid and the type; the uid is stored in
        // um_share_auth under QQ.
        host.js("authorLogin", 2, promise);
        String uid = host.app.getSharedPreferences("um_share_auth", 0).getString("QQ", null);
        host.js("deleteOauth", 2, promise);
        // The first delete resolves with only the type; the second, with nothing left to delete,
        // rejects with code 2.
        host.js("deleteOauth", 2, promise);
        assertEquals("[{uid=" + uid + ", type=2}, {type=2}, reject 2]", answers.toString());
    }

    /**
     * Registers a fake component in package other.app with the given filter, as an activity or a
     * receiver, so that matching intents resolve to it.
     */
    private void install(String name, IntentFilter filter, boolean receiver) {
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        ComponentName component = new ComponentName("other.app", name);
        if (receiver) {
            packages.addReceiverIfNotPresent(component);
            packages.addIntentFilterForReceiver(component, filter);
        } else {
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void badgeAndAppMarket() throws Exception {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // A home activity and a badge receiver are installed before the badge calls.
        install("Home", home, false);
        install("Badge", new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), true);
        host.js("setBadgerNumber", 5);
        host.js("setBadgerEnable", false);
        // Nothing is sent while badges are disabled. The broadcasts are 5, then 0 from disabling,
        // which makes two in all.
        host.js("setBadgerNumber", 6);
        List<Intent> badges = shadowOf(host.app).getBroadcastIntents();
        assertEquals("5 0 2", badges.get(0).getIntExtra("badge_count", -1) + " "
                + badges.get(1).getIntExtra("badge_count", -1) + " " + badges.size());

        // startActivity now fails when no activity matches the intent, so a missing market shows
        // up as a toast.
        shadowOf(host.app).checkActivities(true);
        host.js("goToAppScore");
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        install("Market", market, false);
        host.js("goToAppScore");
        // With a market installed, the details page for the app's own package is opened.
        assertEquals("market://details?id=com.baijiayun.bjxiaomaaixue", host.started.getDataString());
    }

    @Test
    public void weChatCallbackReachesJs() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        // Sending starts WXPayEntryActivity, and building it with that intent makes it handle the
        // payment response.
        MMessageActV2.send(host.app, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(host.app).getNextStartedActivity()).setup();
        // The response reaches JS as a WeChat_Resp event with type 5 and error code -2.
        assertEquals("[WeChat_Resp={type=5, errCode=-2, errStr=null, transaction=null}]", host.context.emittedEvents.toString());
    }

    private void showReminder() throws Exception {
        // Subscribes on host.activity so that posted collects each PermissionSensitiveEvent.
        EventBus.getInstance().subscribe(host.activity, PermissionSensitiveEvent.class, e -> posted.add(e.isInit()));
        // The user is a visitor until agreeing.
        assertEquals("true", host.js("getVisitorStatus"));
        host.js("showVisitorAlertView");
        host.waitFor(() -> host.dialogText.contains("欢迎使用！请阅读《用户协议》和《隐私政策》"));
    }

    private void click(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.report();
    }

    @Test
    public void privacyDeclineThenAgreeInTheSecondDialog() throws Exception {
        showReminder();
        // Builds a new MainActivity and makes it current, as happens after the activity is
        // recreated.
        Activity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.context.onHostResume(recreated);
        host.js("showVisitorAlertView");
        // The dialog belongs to the activity that is current now, not the one the host started
        // with.
        assertSame(recreated, ShadowDialog.getLatestDialog().getOwnerActivity());
        click(R.id.btn_cancel);
        // Declining once stores privacy status 2 at once.
        assertEquals(2, ConfigManager.getInstance().getAppPrivacyStatus());
        host.waitFor(() -> host.dialogText.startsWith("\"温馨提示\" \"不同意《隐私政策》将无法使用完整的服务"));
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        host.report();
        // The first link in the second dialog's text opens NativeWebViewActivity on the server's
        // h5/privacy page.
        assertEquals(".ui.NativeWebViewActivity " + host.server.baseUrl() + "h5/privacy",
                host.started.getComponent().getShortClassName() + " " + host.started.getStringExtra("url"));
        click(R.id.btn_confirm);
        // Agreeing in the second dialog ends visitor mode, emits goToLogin to JS, posts one event
        // with isInit true and leaves no dialog open.
        assertEquals("false", host.js("getVisitorStatus"));
        assertEquals("[goToLogin={}] [true]", host.context.emittedEvents + " " + posted);
        assertTrue(host.dialogText.isEmpty());
    }

    @Test
    public void privacyDeclineTwiceStoresTwoAndSendsNothing() throws Exception {
        showReminder();
        click(R.id.btn_cancel);
        // Waits until the second dialog is up and no loading dialog is showing, because the next
        // click goes to the latest dialog.
        host.waitFor(() -> host.dialogText.contains("温馨提示") && !host.dialogText.contains("加载中"));
        click(R.id.btn_cancel);
        assertEquals(2, ConfigManager.getInstance().getAppPrivacyStatus());
        assertEquals("true", host.js("getVisitorStatus"));
        // A second decline keeps the visitor status and sends nothing to JS or to the bus.
        assertTrue(host.context.emittedEvents.isEmpty() && posted.isEmpty() && host.dialogText.isEmpty());
    }

    private String initSdk() throws Exception {
        String base = host.server.baseUrl();
        // Downloads write to external storage, which needs this permission.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.context.onHostResume(null);
        // Init runs while no activity is current. It still sets the live SDK domain and the
        // download SDK, whose user id is -1 because no user has been saved.
        host.js("initBjySdk", map("domain", base));
        host.context.onHostResume(host.activity);
        assertEquals(base + " -1", LiveSDK.customEnvironmentPrefix + " " + DownloadSdk.getConfig().userId);
        return base;
    }

    private static String video(String id, int courseType) {
        // The video info has chapter 31, the given id and course type, and BJYCourseFile as its
        // classification.
        return "{\"BJYChapterId\":31,\"BJYDownloadVideoId\":\"" + id + "\",\"BJYCourseType\":" + courseType
                + ",\"BJYFileClassify\":\"BJYCourseFile\"}";
    }

    @Test
    public void handoutDownloadBelongsToTheLoggedInUser() throws Exception {
        String base = initSdk();
        // Downloads are tied to the saved user id, here 1001.
        host.js("saveInfo", "{\"id\":1001}");
        host.server.putMedia("files/a.pdf", new byte[100_000], 100_000);
        String url = base + "media/files/a.pdf";
        String json = "{\"fileUrl\":\"" + url + "\",\"fileType\":\"BJYCourseFile\",\"className\":\"讲义\",\"fileName\":\"数学\"}";
        host.js("downloadFileInfo", json);
        // The first request toasts that the download has started, and the URL then counts as
        // downloading (1).
        assertEquals("已开始下载，可到“个人中心-我的下载”查看 1", ShadowToast.getTextOfLatestToast() + " " + host.js("isValidateDownloaingItemWithFileUrl", url));
        host.waitFor(() -> BJYDownloadHelper.getDownloadItemWithFileUrl(url).getStatus() == 1);
        host.js("downloadFileInfo", json);
        // A second request for the same URL only says it was already added.
        assertEquals("已添加到下载，可到“个人中心-我的下载”查看", ShadowToast.getTextOfLatestToast());
        host.js("downloadFileInfo", "{\"fileUrl\":\"\"}");
        // An empty URL is refused with a toast.
        assertEquals("请配置课件", ShadowToast.getTextOfLatestToast());
        host.js("saveInfo", "{\"id\":1002}");
        // Under user 1002, the finished handout does not count.
        assertEquals("0", host.js("isValidateCompleteItemWithFileUrl", url));
        host.js("logout");
        host.js("updateDownloadUid", "1001");
        // After logout, updateDownloadUid with 1001 makes the handout count again.
        assertEquals("1", host.js("isValidateCompleteItemWithFileUrl", url));
    }

    @Test
    public void videoDownloadsOnDemandAndPlayback() throws Exception {
        initSdk();
        host.server.putMedia("video/501", new byte[300_000], 300_000);
        host.js("downloadVideoInfo", video("501", 7), "{\"type\":\"2\",\"video_id\":\"501\"}");
        // Queuing emits downLoadManagerPropertyChange with the video id and the chapter id.
        assertEquals("downLoadManagerPropertyChange={BJYDownloadVideoId=501, BJYChapterId=31}", host.context.emittedEvents.get(0).toString());
        assertEquals("1", host.js("isValidateDownloadingItemWithVideoId", "501", ""));
        host.waitFor(() -> BJYDownloadHelper.getDownloadItemWithVideoId(501).getStatus() == 1);
        assertEquals("1", host.js("isValidateCompleteItemWithVideoId", "501", ""));
        // Progress is a whole percent, 100 once the download is done.
        assertEquals(100, host.js("getValidateDownloadingProgressWithVideoId", "501", ""));
        // For an on-demand video, downloadType follows BJYCourseType, here 7.
        assertEquals(7, BJYDownloadHelper.getDownloadItemWithVideoId(501).downloadType);

        host.server.putMedia("playback/88", new byte[1000], 100_000);
        // Type 4 with sub_type huifang and a room id downloads a playback from the server's
        // playback/88.
        host.js("downloadVideoInfo", video("601", 2), "{\"type\":\"4\",\"sub_type\":\"huifang\",\"room_id\":\"88\"}");
        host.waitFor(() -> BJYDownloadHelper.getDownloadItemWithVideoId(601).getStatus() == 1);
        // The playback is stored with downloadType 6, even though its course type is 2.
        assertEquals(6, BJYDownloadHelper.getDownloadItemWithVideoId(601).downloadType);

        host.js("downloadVideoInfo", video("602", 2), "{\"type\":\"1\",\"sub_type\":\"huifang\",\"room_id\":\"\"}");
        // A playback request with no room id gives a toast instead.
        assertEquals("暂无回放", ShadowToast.getTextOfLatestToast());
        host.js("downloadVideoInfo", video("604", 2), "{\"type\":\"2\",\"video_id\":\"\",\"room_id\":\"5\"}");
        // An on-demand request with no video id also toasts. The count of 2 shows that the
        // successful requests before it made no toast.
        assertEquals("未获取到下载资源 2", ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount());

        host.context.onHostResume(null); // no screen to ask for the storage permission: nothing is queued
        host.js("downloadVideoInfo", video("605", 7), "{\"type\":\"2\",\"video_id\":\"605\"}");
        host.js("downloadFileInfo", "{\"fileUrl\":\"http://x/b.pdf\"}");
        // Neither request is queued and no toast is added, so the count stays at 2.
        assertEquals("0 0 2", host.js("isValidateDownloadingItemWithVideoId", "605", "") + " "
                + host.js("isValidateDownloaingItemWithFileUrl", "http://x/b.pdf") + " " + ShadowToast.shownToastCount());
    }

    @Test
    public void downloadQueriesAnswerByStatus() throws Exception {
        initSdk();
        // Writes items with statuses 1 to 3 straight into the database, with video ids 701 to 703
        // and URLs u1 to u3.
        for (int status = 1; status <= 3; status++) {
            DownloadItem item = new DownloadItem();
            item.videoId = 700 + status;
            item.fileUrl = "u" + status;
            // The download key is set to the URL as well.
            item.downloadKey = item.fileUrl;
            item.status = status;
            DatabaseHelper.getInstance().executeTransaction(realm -> realm.insert(item));
        }
        StringBuilder answers = new StringBuilder();
        // Status 4 is queried but never stored, so 704 and u4 are missing items.
        for (int status = 1; status <= 4; status++) {
            answers.append(host.js("isValidateCompleteItemWithVideoId", "" + (700 + status), ""))
                    .append(host.js("isValidateDownloadingItemWithVideoId", "" + (700 + status), ""))
                    .append(host.js("isValidateCompleteItemWithFileUrl", "u" + status))
                    .append(host.js("isValidateDownloaingItemWithFileUrl", "u" + status)).append(' ');
        }
        // Each group is complete by id, downloading by id, complete by URL and downloading by URL.
        // Status 1 counts as complete, status 2 as downloading, and status 3 or a missing item as
        // neither.
        assertEquals("1010 0101 0000 0000", answers.toString().trim());
    }
}
