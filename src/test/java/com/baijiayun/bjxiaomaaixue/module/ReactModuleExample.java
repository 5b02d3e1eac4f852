package com.baijiayun.bjxiaomaaixue.module;

import static com.baijiayun.bjxiaomaaixue.module.ReactHost.map;
import static com.baijiayun.bjxiaomaaixue.module.ReactHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.Screen;
import com.baijiayun.bjxiaomaaixue.event.PermissionSensitiveEvent;
import com.baijiayun.bjxiaomaaixue.helper.BJYDownloadHelper;
import com.baijiayun.bjxiaomaaixue.helper.VideoPlayConfigHelper;
import com.baijiayun.bjxiaomaaixue.helper.config.ConfigManager;
import com.baijiayun.bjxiaomaaixue.service.ScreenStatusReceiver;
import com.baijiayun.bjxiaomaaixue.wxapi.WXEntryActivity;
import com.baijiayun.livecore.LiveSDK;
import com.facebook.react.bridge.Promise;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import download.DatabaseHelper;
import downloader.DownloadSdk;
import eventbus.EventBus;

/**
 * README example "React Native module" (mvn -B test -Dtest=ReactModuleExample): the React Native host's
 * part. It starts the app, registers the modules of MainApplication's packages and calls AppActionModule as
 * JS does, printing each answer, the events sent to JS, toasts, dialogs and the screens opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReactModuleExample {
    private ReactHost host;
    private int events;
    private int toasts;
    private Dialog dialog;
    private Activity screen;
    private String shownText = "";

    @Test
    public void run() throws Exception {
        host = new ReactHost();
        System.out.println("Registered modules: " + host.modules.keySet());
        shadowOf(host.app).checkActivities(true);
        EventBus.getInstance().subscribe(host.activity, PermissionSensitiveEvent.class,
                e -> System.out.println("  EventBus: PermissionSensitiveEvent(" + e.isInit() + ")"));

        js("nativeLinkToReactNativePage");
        for (String method : new String[]{"getBuglyAppId", "getAppName", "getPlayDomianAppId", "getWechatShareId",
                "isSaasSchool", "getBjyPlaySDKVersion", "getVersionCode", "getVersionName", "getDeviceId"}) {
            js(method);
        }

        js("saveSwitchSchoolInfo", "{\"pc\":\"school.example.com\"}");
        js("getSiteNetworkHost");
        js("saveSwitchSchoolInfo", "");
        js("saveSwitchSchoolInfo", "{\"pc\":\"" + host.server.baseUrl().replaceAll("/$", "") + "\"}");
        js("getAppNetworkHost");

        js("getVisitorStatus");
        js("showVisitorAlertView");
        waitFor(() -> dialogText().contains("《用户协议》"));
        show();
        click(R.id.btn_cancel);
        waitFor(() -> dialogText().contains("《隐私政策》"));
        show();
        TextView content = dialog.findViewById(R.id.tv_content);
        ((android.text.Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Intent web = shadowOf(host.app).getNextStartedActivity();
        System.out.println("  link opened " + web.getComponent().getShortClassName() + " url=" + web.getStringExtra("url"));
        click(R.id.btn_confirm);
        js("getVisitorStatus");

        js("checkAppUpdate");
        waitFor(() -> dialogText().contains("最新版本"));
        report();
        host.server.latestRelease.clear();
        js("checkAppUpdate");
        waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        report();

        File cached = new File(host.app.getCacheDir(), "image_cache.bin");
        Files.write(cached.toPath(), new byte[300 * 1024]);
        js("getCacheSize");
        js("clearCache");
        waitFor(() -> "已清除缓存".equals(ShadowToast.getTextOfLatestToast()));
        report();
        js("getCacheSize");

        js("initProtectEye", "#40FF8800", true);
        js("switchEyeProtect", true);
        mask();
        js("initProtectEye", "orange-ish", true);
        js("getEyeProtect");
        mask();
        js("switchEyeProtect", false);
        mask();

        js("initBjySdk", map("domain", host.server.baseUrl()));
        System.out.println("  LiveSDK.customEnvironmentPrefix=" + LiveSDK.customEnvironmentPrefix
                + " download user=" + DownloadSdk.getConfig().userId + " path=" + DownloadSdk.getConfig().downloadPath);
        js("saveInfo", "{\"id\":1001}");

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String handout = host.server.baseUrl() + "media/files/lesson1.pdf";
        host.server.putMedia("files/lesson1.pdf", new byte[200_000], 100_000);
        String fileJson = "{\"fileUrl\":\"" + handout + "\",\"fileType\":\"BJYCourseFile\",\"fileName\":\"高一数学\","
                + "\"className\":\"第一讲讲义\",\"courseId\":\"11\"}";
        js("downloadFileInfo", fileJson);
        js("isValidateDownloaingItemWithFileUrl", handout);
        waitFor(() -> BJYDownloadHelper.getDownloadItemWithFileUrl(handout).getStatus() == 1);
        js("isValidateCompleteItemWithFileUrl", handout);
        js("downloadFileInfo", fileJson);
        js("downloadFileInfo", "{\"fileUrl\":\"\"}");
        js("saveInfo", "{\"id\":1002}");
        js("isValidateCompleteItemWithFileUrl", handout);
        js("logout");
        js("updateDownloadUid", "1001");
        js("isValidateCompleteItemWithFileUrl", handout);

        host.server.putMedia("video/501", new byte[1_000_000], 400_000);
        String video = "{\"BJYChapterId\":31,\"BJYCoursePeriodTitle\":\"第一课\",\"BJYCourseID\":11,\"BJYDownloadVideoId\":\"501\","
                + "\"BJYCourseTitle\":\"高一数学\",\"BJYCourseType\":2,\"BJYCourseValiabeTime\":0,\"BJYFileClassify\":\"BJYCourseFile\"}";
        js("downloadVideoInfo", video, "{\"type\":\"2\",\"video_id\":\"501\",\"room_id\":\"501\",\"token\":\"t\"}");
        Thread.sleep(1000);
        js("isValidateDownloadingItemWithVideoId", "501", "");
        js("getValidateDownloadingProgressWithVideoId", "501", "");
        waitFor(() -> BJYDownloadHelper.getDownloadItemWithVideoId(501).getStatus() == 1);
        js("isValidateCompleteItemWithVideoId", "501", "");
        js("downloadVideoInfo", video, "{\"type\":\"1\",\"sub_type\":\"huifang\",\"room_id\":\"\"}");
        js("downloadVideoInfo", video, "{\"type\":\"2\",\"video_id\":\"\",\"room_id\":\"9\"}");

        js("configApprecordedResponseEvent", "3");
        js("configApprecordedResponseEvent", "loop");
        System.out.println("  loop after play: " + VideoPlayConfigHelper.getInstance().isVideoPlayStatusLoop());
        js("configDownloadRequestToken", "download-token-1");

        ScreenStatusReceiver.getInstance().registSreenStatusReceiver(host.app);
        js("closeFloatVideoPlayerView");
        System.out.println("  screen receiver registered: " + !shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());

        js("showLoadingDialog");
        System.out.println("  spinner running: " + ((com.baijiayun.bjxiaomaaixue.widget.dialog.LoadingView) dialog.findViewById(R.id.loading_view)).isRunning());
        js("hideLoadingDialog");

        Promise promise = new Promise() {
            @Override
            public String toString() {
                return "promise";
            }

            @Override
            public void resolve(Object value) {
                System.out.println("  promise resolved: " + value);
            }

            @Override
            public void reject(String code, String message) {
                System.out.println("  promise rejected: " + code + " " + message);
            }
        };
        js("authorLogin", 1, promise);
        js("deleteOauth", 1, promise);
        js("deleteOauth", 1, promise);

        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        host.install("com.example.launcher/.Home", home, false);
        host.install("com.example.launcher/.BadgeReceiver", new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), true);
        js("setBadgerEnable", true);
        js("setBadgerNumber", 5);
        js("setBadgerEnable", false);
        js("setBadgerNumber", 6);
        for (Intent badge : shadowOf(host.app).getBroadcastIntents()) {
            System.out.println("  launcher badge broadcast: count=" + badge.getIntExtra("badge_count", -1));
        }

        js("goToAppScore");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        host.install("com.example.market/.Details", market, false);
        js("goToAppScore");
        System.out.println("  market opened: " + shadowOf(host.app).getNextStartedActivity());

        host.server.putMedia("library/formulas.pdf", new byte[50_000], 1_000_000);
        host.server.libraryFiles.put(7, "library/formulas.pdf");
        js("toPage", "library/detail", map("id", 7));
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("formulas.pdf"));
        System.out.println("  library screen: " + texts(screen.getWindow().getDecorView()) + " loads "
                + shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        screen.findViewById(R.id.btn_download).performClick();
        waitFor(() -> BJYDownloadHelper.getDownloadItemWithFileUrl(host.server.baseUrl() + "media/library/formulas.pdf").getStatus() == 1);
        System.out.println("  library download done: " + BJYDownloadHelper.getDownloadItemWithFileUrl(host.server.baseUrl() + "media/library/formulas.pdf").getFileName());
        js("toPage", "download/my_downloaded", map());
        js("toPage", "preview/detail", map("uri", handout, "title", "第一讲讲义", "className", "高一数学",
                "warkType", 1, "id", "11", "fileType", "BJYCourseFile"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-123";
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(host.app, args);
        Intent wx = shadowOf(host.app).getNextStartedActivity();
        System.out.println("WeChat answers -> " + wx.getComponent().getShortClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        report();
    }

    private void mask() {
        android.view.View mask = host.activity.getWindow().getDecorView().findViewWithTag("eye_protect_mask");
        System.out.println("  eye-protection mask on MainActivity: " + (mask == null ? "none"
                : Integer.toHexString(((android.graphics.drawable.ColorDrawable) mask.getBackground()).getColor())));
    }

    private void js(String method, Object... args) throws Exception {
        System.out.println("JS AppActionModule." + method + Arrays.toString(args));
        Object result = host.call("AppActionModule", method, args);
        if (result != null) {
            System.out.println("  -> " + result);
        }
        report();
    }

    /** Prints what changed since the last call: events sent to JS, toasts, a new dialog, a started screen. */
    private void report() {
        while (events < host.context.emittedEvents.size()) {
            System.out.println("  event to JS: " + host.context.emittedEvents.get(events++));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        show();
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            shadowOf(host.app).getNextStartedActivity();
            screen = Robolectric.buildActivity(classOf(started), started).setup().get();
            System.out.println("  screen " + started.getComponent().getShortClassName() + " " + started.getExtras()
                    + ": " + texts(screen.getWindow().getDecorView()));
        }
    }

    private void show() {
        String text = dialogText();
        if (!text.isEmpty() && !text.equals(shownText)) {
            dialog = ShadowDialog.getLatestDialog();
            System.out.println("  dialog: " + text);
        } else if (text.isEmpty() && !shownText.isEmpty()) {
            System.out.println("  dialog closed");
        }
        shownText = text;
    }

    /** The texts of the showing dialog. */
    private static String dialogText() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == null || !latest.isShowing() ? "" : texts(latest.getWindow().getDecorView());
    }

    private static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        for (String line : Screen.describe(view).split("\n")) {
            if (line.contains("\"")) {
                out.append(line.trim().replaceAll("^\\w+ ", "")).append(' ');
            }
        }
        return out.toString().trim();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        ReactHost.idle();
        report();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
