/*
 * Supplies one reusable transformer that makes an observable do its subscription work on the io
 * scheduler and deliver every result on the Android main thread.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * desc: Rx 线程切换
 */
public class RxJavaHelper {

    /**
     * io 线程订阅，主线程接收
     */
    public static <T> ObservableTransformer<T, T> subscribeOnIoObserveOnMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
