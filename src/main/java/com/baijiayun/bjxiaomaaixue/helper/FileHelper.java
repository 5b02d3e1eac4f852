/*
 * Extracts a file name from a URL with Android's Uri parser.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.net.Uri;

/**
 * desc: 文件工具
 */
public class FileHelper {

    /**
     * 地址的文件名：路径的最后一段，不含查询参数
     */
    public static String getFileName(String url) {
        // For example, a path ending in /a/b.pdf?x=1 gives b.pdf; a URL with no path segments
        // gives null.
        return Uri.parse(url).getLastPathSegment();
    }
}
