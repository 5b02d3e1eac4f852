/*
 * A minimal in-app browser. It binds the web view from its layout and installs a plain
 * WebViewClient, so links tapped inside the page load here instead of leaving the app, then it
 * loads the url extra. Subclasses reuse webView and override processLogic to choose what to load.
 */
package com.baijiayun.bjxiaomaaixue.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseAppActivity;

/**
 * desc: 应用内网页（extra "url"），页面内的链接也在这里打开
 */
@Route(path = "/public/native_web_view")
public class NativeWebViewActivity extends BaseAppActivity {

    protected WebView webView;

    @Override
    public int bindContentViewLayoutId() {
        return R.layout.module_activity_web_view;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void registerListener() {
    }

    @Override
    public void processLogic(Bundle savedInstanceState) {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
