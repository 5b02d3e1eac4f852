/*
 * Maps network throwables to Exceptions with a user-facing message: HTTP code 500 gives 服务器异常(500)
 * and any IOException gives a connection hint, while other Exceptions pass through and other
 * throwables are wrapped.
 */
package com.baijiayun.bjxiaomaaixue.api;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Description: 把网络层的异常转成可以提示给用户的 Exception
 */
public class ApiErrorHelper {

    public static Exception handleError(Throwable e) {
        if (e instanceof HttpException) {
            return new Exception("服务器异常(" + ((HttpException) e).code() + ")", e);
        }
        if (e instanceof IOException) {
            return new Exception("网络连接失败，请检查网络", e);
        }
        return e instanceof Exception ? (Exception) e : new Exception(e);
    }
}
