/*
 * Leaves onSubscribe, onPreRequest and onComplete empty, so subclasses only implement onSuccess
 * and onFail.
 */
package com.baijiayun.bjxiaomaaixue.base;

import io.reactivex.disposables.Disposable;

/**
 * Description: RxObserver的简单封装
 */

public abstract class BaseSimpleObserver<T extends BaseResponse> extends BaseObserver<T> {

    /**
     * The Disposable is not kept, so this observer cannot dispose its own subscription.
     */
    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onPreRequest() {
        // do nothing
    }

    @Override
    public void onComplete() {
        // do nothing
    }

}
