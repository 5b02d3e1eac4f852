/*
 * Contract for tracking whether a one-time reminder still needs showing.
 */
package com.baijiayun.bjxiaomaaixue.helper.config;

public interface IConfig {

    /**
     * 展示
     */
    void showReminder();

    /**
     * 提醒是否需要展示
     * @return  true：需要展示
     */
    boolean needShowReminder();

}
