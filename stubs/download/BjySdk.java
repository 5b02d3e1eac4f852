// Stand-in for the download SDK's entry for tasks and queries: download types, new tasks, live lists of items.
package download;

import androidx.lifecycle.LifecycleOwner;

import downloader.DownloadItem;
import task.DownloadTaskBuilder;

public class BjySdk {

    /** What a task downloads; value() is also the show type a file task records. */
    public enum DownloadType {
        TYPE_PLAY_BACK(6), TYPE_VIDEO(4), TYPE_VIDEO_AUDIO(7), TYPE_CUSTOM(5), TYPE_LIBRARY(2);

        private final int value;

        DownloadType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static DownloadTaskBuilder createTask(DownloadType type) {
        return new DownloadTaskBuilder(type);
    }

    /** The current user's items of these download types, live until the owner is destroyed. */
    public static DatabaseHelper.Query<DownloadItem> getDownloadItems(LifecycleOwner owner, DownloadType... types) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i].value();
        }
        return DatabaseHelper.getInstance().where(DownloadItem.class).in("downloadType", values).bindTo(owner);
    }
}
