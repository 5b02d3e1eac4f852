// Stand-in for the download SDK's entry point: its settings, its store and the current user.
package downloader;

import java.io.File;

import download.DatabaseHelper;
import sdk.SdkConfig;

public class DownloadSdk {

    private static SdkConfig config;

    /** Keeps the settings and opens the store of download items, kept in the app's files folder. */
    public static void init(SdkConfig sdkConfig) {
        config = sdkConfig;
        DatabaseHelper.getInstance().open(new File(sdkConfig.context.getFilesDir(), "bjy_downloads.json"), sdkConfig.userId);
    }

    /** The store then shows and records the items of this user. */
    public static void updateUid(String uid) {
        DatabaseHelper.getInstance().setUid(uid);
    }

    public static SdkConfig getConfig() {
        return config;
    }
}
