/*
 * Generic envelope for API replies, filled by Gson from the code, msg and data keys. A missing
 * code stays 0, so such a reply is neither success (200) nor need-login (401).
 */
package com.baijiayun.bjxiaomaaixue.base;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 接口返回的统一格式
 */
public class BaseResponse<T> {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NEED_LOGIN = 401;

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isNeedLogin() {
        return code == CODE_NEED_LOGIN;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
