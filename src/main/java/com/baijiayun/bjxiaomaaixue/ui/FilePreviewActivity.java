/*
 * Shows a courseware file in the inherited web view and offers a button that downloads it as a
 * handout. initView reads the file URL, name, parent and classification from intent extras and
 * shows the button, registerListener wires it, and processLogic loads fileUrl. processLogic
 * therefore depends on initView having run first. The activity is its own IFileInfo, so the
 * download helper reads the file details straight from these fields.
 */
package com.baijiayun.bjxiaomaaixue.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.bean.file.IFileInfo;
import com.baijiayun.bjxiaomaaixue.helper.BJYDownloadHelper;

/**
 * desc: 课件预览：网页方式打开文件，底部按钮把它作为讲义下载
 */
@Route(path = "/path/file_preview")
public class FilePreviewActivity extends NativeWebViewActivity implements IFileInfo {

    /**
     * These fields are protected so LibraryActivity can fill them from a server response instead
     * of from extras.
     */
    protected String fileUrl;
    protected String fileName;
    protected String parentName;
    protected String parentId;
    protected String downloadClassification;

    @Override
    public void initView(Bundle savedInstanceState) {
        // super.initView binds webView before the extras are read and before processLogic loads
        // into it.
        super.initView(savedInstanceState);
        fileUrl = getIntent().getStringExtra("fileUrl");
        fileName = getIntent().getStringExtra("fileName");
        parentName = getIntent().getStringExtra("parentName");
        parentId = getIntent().getStringExtra("parentId");
        downloadClassification = getIntent().getStringExtra("downloadClassification");
        setPageTitle(fileName);
        findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
    }

    @Override
    public void registerListener() {
        findViewById(R.id.btn_download).setOnClickListener(view -> BJYDownloadHelper.downloadHandout(this, this));
    }

    @Override
    public void processLogic(Bundle savedInstanceState) {
        webView.loadUrl(fileUrl);
    }

    @Override
    public String getDownloadClassification() {
        return downloadClassification;
    }

    @Override
    public DownloadExtraInfoBean getDownloadExtraInfo() {
        // A new empty bean on every call; no extra download info is attached.
        return new DownloadExtraInfoBean();
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getParentName() {
        return parentName;
    }
}
