/*
 * Holds one shared default Gson instance, created when the class loads.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import com.google.gson.Gson;

/**
 * desc: 全局共用的 Gson
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static Gson getGsonInstance() {
        return GSON;
    }
}
