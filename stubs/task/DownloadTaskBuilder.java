// Stand-in for the download SDK's task builder: describes one download, records it in the store and downloads it over HTTP.
package task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import download.BjySdk;
import download.DatabaseHelper;
import downloader.DownloadItem;
import downloader.DownloadSdk;
import io.reactivex.schedulers.Schedulers;
import sdk.SdkConfig;

/**
 * Fills one DownloadItem through the chained setters, then start() skips any key whose stored item
 * has not failed, builds the URL (the file URL, or the configured domain with the playback room id
 * or the video id, which is parsed from the key when zero), names the file by the key's hex hash
 * plus extension, and saves the item as downloading. It then copies the HTTP body on an
 * IO-scheduler thread, writing size, speed and percent into that same item in a store transaction
 * about every 500 ms. When the copy ends, the item is marked done, or failed on any IOException.
 */
public class DownloadTaskBuilder {

    private final BjySdk.DownloadType downloadType;
    private final DownloadItem item = new DownloadItem();

    public DownloadTaskBuilder(BjySdk.DownloadType downloadType) {
        this.downloadType = downloadType;
        item.downloadType = downloadType.value();
    }

    public DownloadTaskBuilder setModule(int module) {
        item.module = module;
        return this;
    }

    public DownloadTaskBuilder setClassification(String classification) {
        item.classification = classification;
        return this;
    }

    public DownloadTaskBuilder setType(int type) {
        item.type = type;
        return this;
    }

    public DownloadTaskBuilder setParentName(String parentName) {
        item.parentName = parentName;
        return this;
    }

    public DownloadTaskBuilder setParentId(String parentId) {
        item.parentId = parentId;
        return this;
    }

    public DownloadTaskBuilder setPeriodTitle(String periodTitle) {
        item.periodTitle = periodTitle;
        return this;
    }

    public DownloadTaskBuilder setChapterId(String chapterId) {
        item.chapterId = chapterId;
        return this;
    }

    public DownloadTaskBuilder setDownloadKey(String downloadKey) {
        item.downloadKey = downloadKey;
        return this;
    }

    public DownloadTaskBuilder setFileName(String fileName) {
        item.fileName = fileName;
        return this;
    }

    public DownloadTaskBuilder setFileExt(String fileExt) {
        item.fileExt = fileExt;
        return this;
    }

    public DownloadTaskBuilder setFileUrl(String fileUrl) {
        item.fileUrl = fileUrl;
        return this;
    }

    public DownloadTaskBuilder setExtraInfo(String extraInfo) {
        item.extraInfo = extraInfo;
        return this;
    }

    public DownloadTaskBuilder setToken(String token) {
        item.token = token;
        return this;
    }

    public DownloadTaskBuilder setVideoId(long videoId) {
        item.videoId = videoId;
        return this;
    }

    public DownloadTaskBuilder setRoomId(long roomId) {
        item.roomId = roomId;
        return this;
    }

    /**
     * Records the item as downloading (status 2) and downloads it in the background: a file task
     * from its URL, a video or playback from the play domain. A key already done or downloading
     * is not started again.
     */
    public void start() {
        SdkConfig config = DownloadSdk.getConfig();
        DatabaseHelper store = DatabaseHelper.getInstance();
        DownloadItem old = store.where(DownloadItem.class).equalTo("downloadKey", item.downloadKey).findFirst();
        if (old != null && old.status != DownloadItem.STATUS_FAILED) {
            return;
        }
        String url = item.fileUrl;
        if (url == null) {
            if (item.videoId == 0) {
                item.videoId = Long.parseLong(item.downloadKey);
            }
            String domain = config.customDomain.endsWith("/") ? config.customDomain : config.customDomain + "/";
            url = (domain.contains("://") ? "" : "https://") + domain + "media/"
                    + (downloadType == BjySdk.DownloadType.TYPE_PLAY_BACK ? "playback/" + item.roomId : "video/" + item.videoId)
                    + "?token=" + item.token;
        }
        File file = new File(config.downloadPath, Integer.toHexString(item.downloadKey.hashCode())
                + (item.fileExt == null || item.fileExt.isEmpty() ? "" : "." + item.fileExt));
        item.status = DownloadItem.STATUS_DOWNLOADING;
        store.executeTransaction(realm -> realm.insert(item));
        String from = url;
        Schedulers.io().scheduleDirect(() -> download(from, file));
    }

    private void download(String url, File file) {
        DatabaseHelper store = DatabaseHelper.getInstance();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            store.executeTransaction(realm -> progress(total, 0, 0));
            file.getParentFile().mkdirs();
            long done = 0;
            long markTime = System.currentTimeMillis();
            long markSize = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - markTime >= 500) {
                        long size = done;
                        long speed = (done - markSize) * 1000 / (now - markTime);
                        store.executeTransaction(realm -> progress(total, size, speed));
                        markTime = now;
                        markSize = done;
                    }
                }
            }
            long size = done;
            store.executeTransaction(realm -> {
                progress(size, size, 0);
                item.status = DownloadItem.STATUS_DONE;
            });
        } catch (IOException e) {
            store.executeTransaction(realm -> {
                item.speed = 0;
                item.status = DownloadItem.STATUS_FAILED;
            });
        }
    }

    private void progress(long total, long downloaded, long speed) {
        item.totalSize = total;
        item.downloadedSize = downloaded;
        item.speed = speed;
        item.progress = total > 0 ? (int) (100 * downloaded / total) : 0;
    }
}
