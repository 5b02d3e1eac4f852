package com.baijiayun.bjxiaomaaixue.config;

import com.baijiayun.bjxiaomaaixue.helper.sp.SharedPrefsHelper;

/**
 * desc: 网络地址，取切换网校时保存的地址
 */
public class ConstBaseUrl {

    /**
     * 当前网校的接口地址（以 / 结尾）
     */
    public static String getBaseApiUrl() {
        return SharedPrefsHelper.getNetWorkBaseUrl();
    }
}
