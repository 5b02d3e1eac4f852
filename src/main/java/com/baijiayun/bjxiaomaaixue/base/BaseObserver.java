/*
 * Base RxJava observer that sorts each emitted BaseResponse into onSuccess or onFail, and routes
 * stream errors into onFail, so subclasses handle one success and one failure callback.
 */
package com.baijiayun.bjxiaomaaixue.base;

import com.baijiayun.bjxiaomaaixue.api.ApiErrorHelper;

import io.reactivex.Observer;

/**
 * Description: Rx订阅者父类 : 返回格式统一处理
 */
public abstract class BaseObserver<T extends BaseResponse> implements Observer<T> {


    /**
     * 请求发起前回调
     */
    public abstract void onPreRequest();

    /**
     * 网络请求失败
     */
    public abstract void onFail(Exception e);


    /**
     * 网络请求成功-基本
     */
    public abstract void onSuccess(T t);

    @Override
    public void onError(Throwable e) {
        // ApiErrorHelper turns any Throwable into the Exception handed to onFail.
        onFail(ApiErrorHelper.handleError(e));
    }

    @Override
    public void onNext(T response) {
        // A response that is not successful reaches onFail as an Exception carrying its msg,
        // whether or not it needs login.
        if (response.isSuccess()) {
            onSuccess(response);
        } else {
            if (response.isNeedLogin()) {
                onFail(new Exception(response.getMsg()));
            } else {
                onFail(new Exception(response.getMsg()));
            }
        }
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
