package com.baijiayun.bjxiaomaaixue.base;

import androidx.annotation.StringRes;

/**
 * Description: V层公用接口
 */
public interface BaseView {

    // 显示纯信息Toast
    void showToastMsg(@StringRes int resId);

    // 显示纯信息Toast
    void showToastMsg(String msg);

    // 打开进度条
    void showLoadV();

    // 展示加载提示视图
    void showLoadV(String msg);

    // 关闭加载视图
    void closeLoadV();

}
