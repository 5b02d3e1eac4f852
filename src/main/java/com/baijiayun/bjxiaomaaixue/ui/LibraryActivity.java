/*
 * Previews a library document whose download address must first be fetched from the server. It
 * reuses FilePreviewActivity's fields and web view but hides the download button and keeps the
 * library id in parentId. processLogic is replaced by a request that shows loading, then either an
 * error whose retry repeats the request, or the page loaded from the returned URL with its file
 * name as the title.
 */
package com.baijiayun.bjxiaomaaixue.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.api.service.PublicService;
import com.baijiayun.bjxiaomaaixue.base.BaseResponse;
import com.baijiayun.bjxiaomaaixue.base.BaseSimpleObserver;
import com.baijiayun.bjxiaomaaixue.bean.PublicLibraryDownloadBean;
import com.baijiayun.bjxiaomaaixue.helper.RxJavaHelper;

import network.RetrofitManager;

/**
 * desc: 资料详情（extra "libraryId"）：向服务器取资料的下载地址后预览
 */
@Route(path = "/path/library")
public class LibraryActivity extends FilePreviewActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing extra yields 0, so the request is then made for id 0.
        parentId = String.valueOf(getIntent().getIntExtra("libraryId", 0));
        findViewById(R.id.btn_download).setVisibility(View.GONE);
    }

    @Override
    public void registerListener() {
        // Overrides the parent's listener, so the hidden download button gets no click handler.
        mStatusView.setOnRetryClickListener(view -> processLogic(null));
    }

    @Override
    public void processLogic(Bundle savedInstanceState) {
        mStatusView.showLoading();
        RetrofitManager.getInstance().getRetrofit()
                .create(PublicService.class)
                .getLibraryDownloadUrl(Integer.parseInt(parentId))
                .compose(RxJavaHelper.subscribeOnIoObserveOnMain())
                .subscribe(new BaseSimpleObserver<BaseResponse<PublicLibraryDownloadBean>>() {
                    @Override
                    public void onFail(Exception e) {
                        mStatusView.showError();
                    }

                    @Override
                    public void onSuccess(BaseResponse<PublicLibraryDownloadBean> response) {
                        fileUrl = response.getData().getDownloadUrl();
                        // The title is the last path segment without the query, e.g.
                        // .../files/a.pdf?t=1 gives a.pdf.
                        fileName = Uri.parse(fileUrl).getLastPathSegment();
                        setPageTitle(fileName);
                        mStatusView.showContent();
                        webView.loadUrl(fileUrl);
                    }
                });
    }
}
