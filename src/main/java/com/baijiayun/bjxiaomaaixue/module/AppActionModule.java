/*
 * Implements a React Native native module through which the JavaScript side reads app
 * configuration, saves login and site data, and drives privacy dialogs, eye-protection masking,
 * cache clearing, update checks, downloads, third-party login and launcher badges. Methods marked
 * as blocking synchronous run on the JavaScript thread and hand their return value straight back.
 * Work that touches views is therefore moved to the main thread through runOnUiThread, a
 * main-looper Handler or an RxJava main-thread scheduler. Download queries and starts go through a
 * download helper and the download SDK, which initBjySdk configures with a user id, custom domain
 * and storage path. The two privacy dialogs are kept in fields and reused per activity, and both
 * lead to one agree path that notifies native listeners and the JavaScript side.
 */
package com.baijiayun.bjxiaomaaixue.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baijiayun.bjxiaomaaixue.MainActivity;
import com.baijiayun.bjxiaomaaixue.MainApplication;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.bean.BjyTokenData;
import com.baijiayun.bjxiaomaaixue.bean.BjyVideoInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.FileInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.SwitchSchoolBean;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.file.IFileInfo;
import com.baijiayun.bjxiaomaaixue.bean.user.UserInfoBean;
import com.baijiayun.bjxiaomaaixue.config.ConstBaseUrl;
import com.baijiayun.bjxiaomaaixue.event.PermissionSensitiveEvent;
import com.baijiayun.bjxiaomaaixue.helper.AccountHelper;
import com.baijiayun.bjxiaomaaixue.helper.BJYDialogHelper;
import com.baijiayun.bjxiaomaaixue.helper.BJYDownloadHelper;
import com.baijiayun.bjxiaomaaixue.helper.DataChangeHelper;
import com.baijiayun.bjxiaomaaixue.helper.GsonHelper;
import com.baijiayun.bjxiaomaaixue.helper.MaskViewHelper;
import com.baijiayun.bjxiaomaaixue.helper.ObjectToObservableHelper;
import com.baijiayun.bjxiaomaaixue.helper.RNDialogLodingHelper;
import com.baijiayun.bjxiaomaaixue.helper.VideoPlayConfigHelper;
import com.baijiayun.bjxiaomaaixue.helper.config.ConfigManager;
import com.baijiayun.bjxiaomaaixue.helper.sp.SharedPrefsHelper;
import com.baijiayun.bjxiaomaaixue.helper.update.UpdateHelper;
import com.baijiayun.bjxiaomaaixue.manager.AppStackManager;
import com.baijiayun.bjxiaomaaixue.manager.ShortcutBadgerManager;
import com.baijiayun.bjxiaomaaixue.module.delegate.OauthDelegate;
import com.baijiayun.bjxiaomaaixue.service.ScreenStatusReceiver;
import com.baijiayun.bjxiaomaaixue.utils.EventEmitter;
import com.baijiayun.bjxiaomaaixue.widget.dialog.ReminderAgainDialog;
import com.baijiayun.bjxiaomaaixue.widget.dialog.ReminderDialog;
import com.baijiayun.livecore.LiveSDK;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import eventbus.EventBus;

import downloader.DownloadSdk;

import androidx.annotation.NonNull;

import org.lzh.framework.updatepluginlib.callback.CheckCallback;

import io.reactivex.functions.Consumer;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;

import logging.Logger;

import downloader.DownloadItem;

import player.FloatPlayerManager;

import sdk.SdkConfig;

import com.alibaba.android.arouter.launcher.ARouter;
import util.CacheUtils;
import util.StringUtils;
import util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AppActionModule extends ReactContextBaseJavaModule {
    private static final String TAG = AppActionModule.class.getSimpleName();

    /**
     * First privacy dialog, recreated only when the activity it belongs to changes, so repeated
     * requests on one activity reuse one instance.
     */
    private ReminderDialog reminderDialog;
    /**
     * Follow-up dialog shown when the first one is declined; it follows the same per-activity
     * reuse rule.
     */
    private ReminderAgainDialog reminderAgainDialog;
    /**
     * Kept so that events can be emitted to the JavaScript side from callbacks, for example the
     * goToLogin event after privacy consent.
     */
    private ReactApplicationContext reactContext;

    public AppActionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    @NonNull
    public String getName() {
        // The simple class name, AppActionModule, is the name under which the JavaScript side
        // finds this module.
        return TAG;
    }

    // 应用配置获取Bugly AppId
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getBuglyAppId() {
        return "YOUR_BUGLY_APP_ID";
    }

    // 应用配置获取当前应用的名称
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppName() {
        return "示例学堂";
    }

    // 应用配置获取播放域名AppId
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPlayDomianAppId() {
        return "YOUR_PLAY_DOMAIN_APP_ID";
    }

    // 应用配置获取微信分享AppId
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getWechatShareId() {
        return "YOUR_WECHAT_APP_ID";
    }

    // 应用配置是否是SaaS版
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isSaasSchool() {
        // The flag is returned as text, so callers compare it against "0" rather than a boolean.
        return "0";
    }

    // 应用配置修改网站
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void saveSwitchSchoolInfo(String switchSchoolInfo) {
        Logger.log(TAG + " saveSwitchSchoolInfo json : " + switchSchoolInfo);
        // Empty input leaves the stored base URL unchanged.
        if (StringUtils.isEmpty(switchSchoolInfo)) {
            return;
        }
        Gson gson = new Gson();
        SwitchSchoolBean switchSchoolBean = gson.fromJson(switchSchoolInfo, SwitchSchoolBean.class);
        // A missing or empty pc field also leaves the stored URL as it was.
        if (switchSchoolBean != null && !StringUtils.isEmpty(switchSchoolBean.getPc())) {
            String pc = switchSchoolBean.getPc();
            if (!pc.startsWith("http://") && !pc.startsWith("https://")) {
                if (!pc.endsWith("/")) {
                    pc = pc + "/";
                }
                pc = "https://" + pc;
            } else if (!pc.endsWith("/")) {
                pc = pc + "/";
            }

            SharedPrefsHelper.setNetWorkBaseUrl(pc);
        }
    }

    // 应用配置获取NetworkHost
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSiteNetworkHost() {
        return ConstBaseUrl.getSwitchSchoolBaseApiUrl();
    }

    // 3 保存用户登录数据 JSON格式
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void saveInfo(String js) {
        Gson gson = new Gson();
        UserInfoBean userInfoBean = gson.fromJson(js, UserInfoBean.class);
        // The first save after logout performs a login with the parsed user; later saves only
        // update the stored info of the logged-in account.
        if (!AccountHelper.getInstance().isLogin()) {
            AccountHelper.getInstance().login(userInfoBean);
        } else {
            AccountHelper.getInstance().saveInfo(userInfoBean);
        }
    }

    // 4 判断是否是隐私协议
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getVisitorStatus() {
        // The privacy flag is returned in its string form, so the JavaScript side receives text
        // rather than a boolean.
        return String.valueOf(ConfigManager.getInstance().isPrivacyNotAgree());
    }

    // 5 弹出隐私协议弹框
    @ReactMethod
    public void showVisitorAlertView() {
        // 隐私政策弹窗
        Activity activity = getCurrentActivity();
        // With no current activity, or one that is finishing, no dialog is shown. The show call is
        // moved to the UI thread because React methods are not invoked on it.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() ->
                    showReminderDialog(activity)
            );
        }
    }

    // 7 退出登录
    @ReactMethod
    public void logout() {
        AccountHelper.getInstance().logout();
    }

    // 8 应用播放相关SDK版本号 JSON格式
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getBjyPlaySDKVersion() {
        // Builds a map with five fixed keys (live_ui, live_core, on_demand_core, on_demand_ui,
        // replay), each holding a version string.
        WritableMap result = Arguments.createMap();
        String bjySdkLiveCore = "3.18.4";
        String bjySdkLiveUi = "3.18.4";
        String bjySdkDemandCore = "3.18.1";
        String bjySdkDemandUi = "3.18.1";
        String bjySdkReplay = "3.18.1";
        Logger.log(TAG + " getBjyPlaySDKVersion bjySdkLiveCore : " + bjySdkLiveCore);
        Logger.log(TAG + " getBjyPlaySDKVersion bjySdkLiveUi : " + bjySdkLiveUi);
        Logger.log(TAG + " getBjyPlaySDKVersion bjySdkDemandCore : " + bjySdkDemandCore);
        Logger.log(TAG + " getBjyPlaySDKVersion bjySdkDemandUi : " + bjySdkDemandUi);
        Logger.log(TAG + " getBjyPlaySDKVersion bjySdkReplay : " + bjySdkReplay);

        result.putString("live_ui", bjySdkLiveUi);
        result.putString("live_core", bjySdkLiveCore);
        result.putString("on_demand_core", bjySdkDemandCore);
        result.putString("on_demand_ui", bjySdkDemandUi);
        result.putString("replay", bjySdkReplay);
        return result;
    }

    // 9 保存下载请求所需token
    @ReactMethod
    public void configDownloadRequestToken(String requestToken) {
        ConfigManager.getInstance().saveRequestToken(requestToken);
    }

    // 10 保存回放播放状态
    @ReactMethod
    public void configApprecordedResponseEvent(String goToLive) {
        // Empty input is ignored and the saved play status stays as it was.
        if (StringUtils.isEmpty(goToLive)) {
            return;
        }
        try {
            // Only integer text is saved: "1" stores 1, while "abc" throws, is caught and logged,
            // and saves nothing.
            int saveVideoPlayStatus = Integer.parseInt(goToLive);
            VideoPlayConfigHelper.getInstance().saveVideoPlayStatus(saveVideoPlayStatus);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // 11 关闭浮窗播放
    @ReactMethod
    public void closeFloatVideoPlayerView() {
        // Closing the float player and unregistering the screen receiver both run on the UI
        // thread, in that order, with or without a current activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatPlayerManager.close();
                ScreenStatusReceiver.getInstance().unRegistSreenStatusReceiver(getReactApplicationContext());
            }
        });
    }

    // 12 App 版本号 number
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getVersionCode() {
        // Falls back to 0 when the package lookup fails, so callers get a number in every case.
        int versionCode = 0;
        try {
            versionCode = UpdateHelper.getApkCode(getReactApplicationContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 13 App 版本号 string
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getVersionName() {
        // Falls back to an empty string when the package lookup fails.
        String versionName = "";
        try {
            versionName = UpdateHelper.getApkVersion(getReactApplicationContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 14 设备ID
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceId() {
        // Uses the push agent's registration id as the device id.
        return PushAgent.getInstance(getReactApplicationContext())
                .getRegistrationId();
    }

    // 15 网络API地址
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppNetworkHost() {
        return ConstBaseUrl.getBaseApiUrl();
    }

    // 19检查更新
    @ReactMethod
    public void checkAppUpdate() {
        // The update URL is configured again before every check, so it follows the current base
        // URL.
        UpdateHelper.configUpdateInfo(ConstBaseUrl.getAppUpdateUrl(), MainApplication.getApplication());
        UpdateHelper.checkUpdate(new CheckCallback() {
            @Override
            public void hasUpdate(Update update) {
            }

            @Override
            public void noUpdate() {
                try {
                    String apkVersion = "";
                    try {
                        apkVersion = UpdateHelper.getApkVersion(getReactApplicationContext());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The dialog is built on the activity at the top of the app's stack. Any
                    // failure while building or showing it, including having no such activity, is
                    // caught and only printed. With version "x.y" the content reads "x.y" followed
                    // by the up-to-date message.
                    BJYDialogHelper.buildMDDialog(AppStackManager.getAppManager().currentActivity())
                            .setTitleTxt("当前版本")
                            .setContentTxt(apkVersion + "当前版本为最新版本")
                            .setPositiveTxt(R.string.common_confirm)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCheckError(Throwable t) {
                // A failed check shows only a toast; found updates, cancels and ignores are left
                // to the update library's own handling.
                ToastUtils.show(MainApplication.getApplication(), "检查更新失败");
            }

            @Override
            public void onUserCancel() {

            }

            @Override
            public void onCheckIgnore(Update update) {

            }

            @Override
            public void onCheckStart() {

            }
        });
    }

    // 20获取缓存
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCacheSize() {
        String cacheSize = "";
        try {
            // Returns the size as text, or an empty string when reading it throws.
            cacheSize = CacheUtils.getCacheSize(MainApplication.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    // 21清除缓存
    @ReactMethod
    public void clearCache() {
        // Clearing runs on an IO thread, and the result is observed on the main thread so the
        // toast can be shown.
        Observable.create(emitter -> {
            CacheUtils.clearCache(MainApplication.getApplication());
            // The emitted value is only a signal; onNext ignores it. A failure inside clearCache
            // goes to the empty onError, so no toast appears.
            emitter.onNext(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        ToastUtils.show(MainApplication.getApplication(), "已清除缓存");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 22获取护眼开关
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getEyeProtect() {
        // Reads the saved switch state and then reapplies it, so the mask matches the stored
        // setting whenever JavaScript asks for it.
        boolean eyeProtection = SharedPrefsHelper.getEyeProtection();
        //初始化蒙板
        Activity currentActivity = getCurrentActivity();
        // Mask initialization needs the Application, which is taken from the current activity;
        // with none, only the state is returned.
        if (currentActivity != null) {
            MaskViewHelper.getInstance()
                    .initShowMask(eyeProtection)
                    .initApplicationLife(currentActivity.getApplication());
        }
        // Returns early without an activity, so in that case the mask is neither opened nor closed
        // here.
        switchEyeProtect(eyeProtection);
        // String concatenation gives "true" or "false".
        return "" + eyeProtection;
    }

    // 23护眼开关
    @ReactMethod(isBlockingSynchronousMethod = true)
    @SuppressLint("CheckResult")
    public void switchEyeProtect(boolean isShow) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // Subscribing on the main thread means the consumer runs on the UI thread after this
        // synchronous call has returned, so saving and toggling the mask happen asynchronously.
        Observable.just(isShow)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean open) throws Exception {
                        // The choice is saved before the mask changes, so the stored flag is
                        // updated even if opening or closing the mask fails.
                        SharedPrefsHelper.setEyeProtection(open);
                        if (open) {
                            MaskViewHelper.getInstance().open(currentActivity);
                        } else {
                            MaskViewHelper.getInstance().close(currentActivity);
                        }
                    }
                });
    }

    // 24隐藏 RN 启动页
    @ReactMethod
    public void nativeLinkToReactNativePage() {
        Activity activity = getCurrentActivity();
        // Only MainActivity owns the splash dialog; any other activity is ignored.
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).hideSplashDialog();
        }
    }

    // 25 application主动调用页面跳转
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void toPage(String pageId, ReadableMap readableMap) {
        // Maps three page ids to router paths; any other page id does nothing.
        if ("library/detail".equals(pageId)) {
            ARouter.getInstance()
                    .build("/path/library")
                    .withInt("libraryId", DataChangeHelper.getIntVal(readableMap, "id"))
                    .navigation();
        } else if ("download/my_downloaded".equals(pageId)) {
            ARouter.getInstance()
                    .build("/download/my_download")
                    .navigation();
        } else if ("preview/detail".equals(pageId)) {
            // The map's warkType key becomes fileType and its fileType key becomes
            // downloadClassification, so those two names are deliberately crossed.
            ARouter.getInstance()
                    .build("/path/file_preview")
                    .withString("fileUrl", DataChangeHelper.getStringVal(readableMap, "uri"))
                    .withString("fileName", DataChangeHelper.getStringVal(readableMap, "title"))
                    .withString("parentName", DataChangeHelper.getStringVal(readableMap, "className"))
                    .withInt("fileType", DataChangeHelper.getIntVal(readableMap, "warkType"))
                    .withString("parentId", DataChangeHelper.getStringVal(readableMap, "id"))
                    .withString("downloadClassification", DataChangeHelper.getStringVal(readableMap, "fileType"))
                    .navigation();
        }
    }

    // 26初始化SDK
    @ReactMethod
    public void initBjySdk(final ReadableMap readableMap) {
        Logger.log(TAG + " initBjySdk ReadableMap : " + readableMap);
        // The whole setup is posted to the main thread, so this method returns before the SDK is
        // configured.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String specificDomain = DataChangeHelper.getStringVal(readableMap, "domain");
                Logger.log(TAG + " -------initBjySdk : " + specificDomain);

                // An empty or missing domain falls back to the configured play-domain value.
                if (TextUtils.isEmpty(specificDomain)) {
                    specificDomain = "YOUR_PLAY_DOMAIN_APP_ID";
                }
                Logger.log(TAG + " ++++++++initBjySdk : " + specificDomain);

                UserInfoBean info = AccountHelper.getInstance().getInfo();
                // Without stored user info the SDK is given "-1" as its user id.
                String userId = String.valueOf(info != null ? info.getId() : -1);
                Log.d(TAG, "initBjySdk: " + userId);

                // The environment prefix is set on the live SDK before the download config is
                // built, so both use the same domain.
                LiveSDK.customEnvironmentPrefix = specificDomain;
                SdkConfig.Builder builder = new SdkConfig.Builder(getReactApplicationContext());
                builder.setUserId(userId);
                builder.setCustomDomain(specificDomain);
                // The download path comes from getVideoDownLoadPath and may be null when no
                // external storage is available.
                DownloadSdk.init(builder.setDownloadPath(getVideoDownLoadPath()).build());
                // Seeds the observable wrapper with the current user before subscribing, so the
                // subscription starts from that user.
                ObjectToObservableHelper.init(UserInfoBean.class, AccountHelper.getInstance().getInfo());
                // Watches only the id field of the user info; whenever it changes to a non-null
                // user, the download SDK's uid is updated to match.
                ObjectToObservableHelper
                        .getInstance(UserInfoBean.class)
                        .subscribe(MainApplication.getApplication(), userInfoBeanObservableWrapper -> {
                                    if (userInfoBeanObservableWrapper.getContent() != null) {
                                        DownloadSdk.updateUid(String.valueOf(userInfoBeanObservableWrapper.getContent().getId()));
                                    }
                                },
                        new String[]{"id"}
                );
            }
        });
    }

    // 27 初始化护眼相关
    @ReactMethod
    public void initProtectEye(final String color, final boolean isShow) {

        int maskViewColor;
        try {
            // An unparsable or null color string falls back to the built-in default mask color.
            maskViewColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            maskViewColor = Color.parseColor("#26C9AC54");
        }
        // Applies the initial visibility and the color, then hooks activity lifecycles on the
        // application so the mask can follow activities.
        MaskViewHelper.getInstance()
                .initShowMask(isShow)
                .setMaskViewColor(maskViewColor)
                .initApplicationLife(MainApplication.getApplication());
    }

    // 28 判断下载完成中是否有对应视频ID
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isValidateCompleteItemWithVideoId(String videoID, String extra) {
        // The video id must be a decimal long; anything else makes parseLong throw out of this
        // synchronous call.
        DownloadItem downloadItem = BJYDownloadHelper.getDownloadItemWithVideoId(Long.parseLong(videoID));
        // Returns "1" only for an item that exists and has finished; missing items and items in
        // any other state give "0".
        if (downloadItem != null && downloadItem.getStatus() == DownloadItem.STATUS_DONE) {
            return "1";
        } else {
            return "0";
        }
    }

    // 29 判断下载完成中是否有对应FileUrl 工具包类型
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isValidateCompleteItemWithFileUrl(String url) {
        // Returns "1" only when a download for this exact URL exists and has finished.
        DownloadItem downloadItem = BJYDownloadHelper.getDownloadItemWithFileUrl(url);
        if (downloadItem != null && downloadItem.getStatus() == DownloadItem.STATUS_DONE) {
            return "1";
        } else {
            return "0";
        }
    }

    // 30 判断下载中是否有对应视频ID
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isValidateDownloadingItemWithVideoId(String videoID, String extra) {
        // Same lookup as the completed check, but "1" only while the item is downloading.
        DownloadItem downloadItem = BJYDownloadHelper.getDownloadItemWithVideoId(Long.parseLong(videoID));
        if (downloadItem != null && downloadItem.getStatus() == DownloadItem.STATUS_DOWNLOADING) {
            return "1";
        } else {
            return "0";
        }
    }

    // 询问下载中是否有对应的FileUrl 工具包类型
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isValidateDownloaingItemWithFileUrl(String url) {
        // Returns "1" only while the download for this URL is in progress.
        DownloadItem downloadItem = BJYDownloadHelper.getDownloadItemWithFileUrl(url);
        if (downloadItem != null && downloadItem.getStatus() == DownloadItem.STATUS_DOWNLOADING) {
            return "1";
        } else {
            return "0";
        }
    }

    // 获取某个VideoId的下载进度
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getValidateDownloadingProgressWithVideoId(String videoId, String extra) {
        // An id with no download item gives 0; otherwise the item's current progress.
        return BJYDownloadHelper.getDownloadItemWithVideoId(Long.parseLong(videoId)) != null ?
                BJYDownloadHelper.getDownloadItemWithVideoId(Long.parseLong(videoId)).getProgress() : 0;
    }

    // 前去应用市场
    @ReactMethod
    public void goToAppScore() {
        try {
            // Opens the app's own store page through the market scheme, using the runtime package
            // name.
            Uri uri = Uri.parse("market://details?id=" + MainApplication.getApplication().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            MainApplication.getApplication().startActivity(intent);
        } catch (Exception e) {
            // A device with no app that handles the market scheme ends here with a toast instead
            // of a crash.
            Toast
                    .makeText(MainApplication.getApplication(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    // 下载课件
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void downloadFileInfo(String fileJson) {
        // Parsed with the shared Gson instance; the file URL is the download key used by the
        // checks below.
        FileInfoBean fileInfoBean = GsonHelper.getGsonInstance().fromJson(fileJson, FileInfoBean.class);
        // Without a file URL nothing is queued and the user is told the file is not configured.
        if (TextUtils.isEmpty(fileInfoBean.getFileUrl())) {
            ToastUtils.show("请配置课件");
            return;
        }

        // Only finished downloads stop a new request here; a file that is still downloading passes
        // this check.
        if ("1".equals(isValidateCompleteItemWithFileUrl(fileInfoBean.getFileUrl()))) {
            ToastUtils.show("已添加到下载，可到“个人中心-我的下载”查看");
            return;
        }

        // The download is queued on the UI thread of the current activity; with none, nothing is
        // queued. The start toast is shown right after queuing, without waiting for the download
        // to finish.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // Adapts the parsed bean to IFileInfo. The file name comes from the bean's class name,
            // and the parent id from its course id.
            BJYDownloadHelper.downloadHandout(activity, new IFileInfo() {
                @Override
                public String getDownloadClassification() {
                    return fileInfoBean.getFileType();
                }

                @Override
                public DownloadExtraInfoBean getDownloadExtraInfo() {
                    // Each call supplies a fresh, empty extra-info bean.
                    return new DownloadExtraInfoBean();
                }

                @Override
                public String getFileName() {
                    return fileInfoBean.getClassName();
                }

                @Override
                public String getFileUrl() {
                    return fileInfoBean.getFileUrl();
                }

                @Override
                public String getParentId() {
                    return fileInfoBean.getCourseId();
                }

                @Override
                public String getParentName() {
                    // Course-package files use the secondary file name as their parent name; every
                    // other type uses the file name.
                    return "BJYCoursePackageFile".equals(fileInfoBean.getFileType()) ? fileInfoBean.getSecFileName() : fileInfoBean.getFileName();
                }
            });
            ToastUtils.show("已开始下载，可到“个人中心-我的下载”查看");
            }
        });

    }

    // 下载视频
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void downloadVideoInfo(String videoInfoJson, String commonTokenJson) {
        // Token and video info are parsed before the activity check, so both JSON strings are read
        // even when nothing is queued.
        BjyTokenData tokenData = GsonHelper.getGsonInstance().fromJson(commonTokenJson, BjyTokenData.class);
        BjyVideoInfoBean videoInfoBean = GsonHelper.getGsonInstance().fromJson(videoInfoJson, BjyVideoInfoBean.class);
        // The event below is sent after the download call, carrying the video id and chapter id so
        // the JavaScript side can refresh its download state. With no current activity nothing
        // is queued.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        BJYDownloadHelper.downloadVideo(activity, tokenData, videoInfoBean);

        // The event carries the video id as text and the chapter id as an int under the keys the
        // JavaScript listener reads.
        WritableMap map = Arguments.createMap();
        map.putString("BJYDownloadVideoId", videoInfoBean.getBJYDownloadVideoId());
        map.putInt("BJYChapterId", videoInfoBean.getBJYChapterId());
        EventEmitter.sendEvent(reactContext, "downLoadManagerPropertyChange", map);
    }

    // 显示加载框
    @ReactMethod
    public void showLoadingDialog() {
        // Shows the shared loading dialog with a fixed label; hideLoadingDialog closes it through
        // the same helper.
        RNDialogLodingHelper.show("加载中");
    }

    @ReactMethod
    public void hideLoadingDialog() {
        RNDialogLodingHelper.close();
    }

    @ReactMethod
    public void authorLogin(int type, Promise promise) {
        // A new delegate is made per call and receives the login type and the promise; this method
        // itself neither resolves nor rejects the promise.
        OauthDelegate oauthDelegate = new OauthDelegate(getCurrentActivity(), type, promise);
        oauthDelegate.getPlatformInfo();
    }

    @ReactMethod
    public void deleteOauth(int type, Promise promise) {
        // Uses the same delegate setup as authorLogin, but removes the authorization for the given
        // type.
        OauthDelegate oauthDelegate = new OauthDelegate(getCurrentActivity(), type, promise);
        oauthDelegate.deleteOauth();
    }

    @ReactMethod
    public void setBadgerEnable(boolean isEnable) {
        // 设置badger是否可用
        ShortcutBadgerManager.getInstance().setEnable(isEnable);
    }

    @ReactMethod
    public void setBadgerNumber(int badgerNumber) {
        // Passes the count straight to the badge manager; whether it appears depends on the enable
        // switch set above.
        ShortcutBadgerManager.getInstance().setNumber(badgerNumber);
    }

    @ReactMethod
    public void updateDownloadUid(String uid) {
        // Lets JavaScript set the download SDK's uid directly, alongside the automatic update set
        // up in initBjySdk.
        DownloadSdk.updateUid(uid);
    }

    /**
     * Agreeing runs the consent path. Declining opens the follow-up dialog first, and the first
     * dialog is dismissed afterwards in both cases.
     */
    private void onReminderResult(Activity activity, boolean state) {
        if (state) {
            onPrivacyDialogAgree();
        } else {
            onShowReminderAgainDialog(activity);
        }
        reminderDialog.dismiss();
    }

    private void showReminderDialog(Activity activity) {
        // The dialog is created once per activity and reused. The callback is set again on each
        // call so it refers to the activity passed this time. The isShowing check keeps a second
        // call from showing it twice.
        if (reminderDialog == null || reminderDialog.getOwnerActivity() != activity) {
            reminderDialog = new ReminderDialog(activity);
        }
        reminderDialog.setCallBack(state -> onReminderResult(activity, state));

        if (!reminderDialog.isShowing()) {
            reminderDialog.show();
        }
    }

    /**
     * Consent is announced twice: a sensitive-permission event on the native event bus and a
     * goToLogin event with an empty map to JavaScript.
     */
    private void onPrivacyDialogAgree() {
        EventBus.getInstance().post(new PermissionSensitiveEvent(true));
        EventEmitter.sendEvent(reactContext, "goToLogin", Arguments.createMap());
    }

    /**
     * Only agreement triggers the consent path; declining here just closes the dialog and sends
     * nothing.
     */
    private void onReminderAgainResult(boolean optionState) {
        if (optionState) {
            onPrivacyDialogAgree();
        }
        reminderAgainDialog.dismiss();
    }

    private void onShowReminderAgainDialog(Activity activity) {
        // Uses the same per-activity reuse and show-once rule as the first dialog, with a callback
        // that ignores the activity.
        if (reminderAgainDialog == null || reminderAgainDialog.getOwnerActivity() != activity) {
            reminderAgainDialog = new ReminderAgainDialog(activity);
        }
        reminderAgainDialog.setCallBack(state -> onReminderAgainResult(state));

        if (!reminderAgainDialog.isShowing()) {
            reminderAgainDialog.show();
        }
    }

    public String getVideoDownLoadPath() {
        // Prefers the app-specific external directory named FileDownload, which needs no storage
        // permission.
        File externalFilesDir = getReactApplicationContext().getExternalFilesDir("FileDownload");
        String videoDownLoadPath = null;
        if (externalFilesDir != null) {
            videoDownLoadPath = externalFilesDir.getAbsolutePath();
        }
        // Used only when that directory is unavailable and external storage is mounted.
        if (TextUtils.isEmpty(videoDownLoadPath) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The fallback path points at the app's files directory by a fixed package path,
            // without the FileDownload subfolder.
            videoDownLoadPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.baijiayun.bjxiaomaaixue/files/";
        }
        // Returns null when neither location is available.
        return videoDownLoadPath;
    }
}
