/*
 * Logged-in user read from the id key; extending CloneableObservable lets AccountHelper publish it
 * through ObjectToObservableHelper.
 */
package com.baijiayun.bjxiaomaaixue.bean.user;

import com.baijiayun.bjxiaomaaixue.helper.CloneableObservable;
import com.google.gson.annotations.SerializedName;

/**
 * 登录用户信息
 */
public class UserInfoBean extends CloneableObservable {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
