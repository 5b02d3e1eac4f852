/*
 * Base screen that installs a shared layout of toolbar, title text and MultipleStatusView, then
 * hands the subclass's own layout to the status view. onCreate fixes the order: window feature,
 * shared layout, view lookup, optional ARouter injection, then initView, registerListener and
 * processLogic. The back key and the toolbar's navigation icon both go through
 * onBackPressedSupport, so overriding that one method changes both.
 */
package com.baijiayun.bjxiaomaaixue.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baijiayun.bjxiaomaaixue.R;
import com.nj.baijiayun.basic.widget.MultipleStatusView;

/**
 * desc: 页面基类：标题栏 + 多状态视图包裹的内容布局，创建时依次 initView、registerListener、processLogic
 */
public abstract class BaseAppActivity extends AppCompatActivity {

    protected MultipleStatusView mStatusView;
    private Toolbar mToolbar;
    private TextView mTitleTextView;

    public abstract int bindContentViewLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void registerListener();

    public abstract void processLogic(Bundle savedInstanceState);

    /**
     * 是否在 initView 之前注入 ARouter 参数
     */
    public boolean needAutoInject() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android rejects the
        // request.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xmax_base_activity);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackPressedSupport());
        mTitleTextView = findViewById(R.id.tv_page_title);
        mStatusView = findViewById(R.id.status_view);
        // Set before initView so subclasses can look up their own views there, as
        // DownloadingListActivity does with its recycler view.
        mStatusView.setContentViewResId(bindContentViewLayoutId());
        if (needAutoInject()) {
            // Runs before initView so injected route fields are already filled when the subclass
            // reads them.
            ARouter.getInstance().inject(this);
        }
        initView(savedInstanceState);
        registerListener();
        processLogic(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * 返回键与标题栏返回按钮：默认先弹出回退栈，空栈时关闭页面
     */
    public void onBackPressedSupport() {
        // Calls the AppCompatActivity implementation directly, so it does not loop back into this
        // class's onBackPressed.
        super.onBackPressed();
    }

    /**
     * The title and toolbar setters need the views found in onCreate; calling them earlier throws
     * a NullPointerException.
     */
    public void setPageTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setPageTitle(@StringRes int titleRes) {
        mTitleTextView.setText(titleRes);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setToolBarVisible(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
