/*
 * Runs one scripted session through ReactHost, printing each answer and side effect rather than
 * asserting on them. It calls the module's simple getters and the visitor alert, waits for the
 * agreement dialog and confirms it. It then serves a 100,000-byte file from the test server and
 * grants storage permission. Next it sets up the SDK on the server's domain with a user id,
 * downloads that file and waits for its item to reach status 1. Finally it checks completion,
 * queues a video download, opens the preview page and shows the loading dialog.
 */
package com.baijiayun.bjxiaomaaixue.module;

import static com.baijiayun.bjxiaomaaixue.module.ReactHost.map;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.helper.BJYDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** README example "React Native module": ReactHost is the React Native host; it prints what each JS call gives. */
@RunWith(RobolectricTestRunner.class)
public class ReactModuleExample {

    @Test
    public void run() throws Exception {
        ReactHost host = new ReactHost();
        System.out.println("Registered modules: " + host.modules.keySet());
        for (String method : new String[]{"nativeLinkToReactNativePage", "getAppName", "getBjyPlaySDKVersion",
                "getVersionName", "getDeviceId", "getAppNetworkHost", "getVisitorStatus", "showVisitorAlertView"}) {
            host.js(method);
        }
        // The dialog may appear only after background work, so waitFor keeps reporting until its
        // text shows up.
        host.waitFor(() -> host.dialogText.contains("《用户协议》"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Prints the dialog closing and anything the confirm click started.
        host.report();

        String handout = host.server.baseUrl() + "media/files/lesson1.pdf";
        host.server.putMedia("files/lesson1.pdf", new byte[100_000], 100_000);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.js("initBjySdk", map("domain", host.server.baseUrl()));
        host.js("saveInfo", "{\"id\":1001}");
        host.js("downloadFileInfo", "{\"fileUrl\":\"" + handout + "\",\"fileType\":\"BJYCourseFile\",\"className\":\"第一讲讲义\"}");
        host.js("isValidateDownloaingItemWithFileUrl", handout);
        // The download runs in the background, so the completion query below waits until the
        // item's status is 1.
        host.waitFor(() -> BJYDownloadHelper.getDownloadItemWithFileUrl(handout).getStatus() == 1);
        host.js("isValidateCompleteItemWithFileUrl", handout);
        host.js("downloadVideoInfo", "{\"BJYChapterId\":31,\"BJYDownloadVideoId\":\"501\",\"BJYFileClassify\":\"BJYCourseFile\"}",
                "{\"type\":\"2\",\"video_id\":\"501\",\"room_id\":\"501\"}");
        host.js("toPage", "preview/detail", map("uri", handout, "title", "第一讲讲义", "className", "高一数学",
                "warkType", 1, "id", "11", "fileType", "BJYCourseFile"));
        host.js("showLoadingDialog");
    }
}
