/*
 * getCacheSize walks both cache directories recursively and formats the byte total. A missing
 * external directory counts as zero bytes and is skipped when clearing.
 */
package util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * desc: 应用缓存（内部与外部 cache 目录）的大小与清除
 */
public class CacheUtils {

    public static String getCacheSize(Context context) {
        return formatSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    public static void clearCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, and that case is treated as
        // empty.
        for (File child : children == null ? new File[0] : children) {
            size += size(child);
        }
        return size;
    }

    /**
     * 删除目录里的内容，目录本身保留
     */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            // A child is emptied before it is deleted, because a directory that still has contents
            // cannot be deleted.
            delete(child);
            child.delete();
        }
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit is GB; for example, 1,572,864
        // bytes gives 1.50MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal mark a dot whatever the device locale is.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
