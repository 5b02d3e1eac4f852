/*
 * Extracts a file extension from a URL.
 */
package com.baijiayun.bjxiaomaaixue.utils;

/**
 * desc: 文件名工具
 */
public class FileUtils {

    /**
     * 地址中文件名的扩展名，如 "http://a/b/c.pdf?x=1" 得 "pdf"；没有则为 ""
     */
    public static String getFileExt(String url) {
        // The query and fragment are stripped first so a dot inside them is not taken for the
        // extension; a URL ending in / gives an empty name and so "".
        String name = url.replaceAll("[?#].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
    }
}
