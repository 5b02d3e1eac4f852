/*
 * Base fragment whose root view is a MultipleStatusView built in code around the subclass layout.
 * Once the view exists, onViewCreated calls initView with that root, then registerListener, then
 * processLogic; showLoadView and showNoDataView switch the status view's state.
 */
package com.baijiayun.bjxiaomaaixue.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.nj.baijiayun.basic.widget.MultipleStatusView;

/**
 * desc: Fragment 基类：多状态视图包裹的内容布局，视图创建后依次 initView、registerListener、processLogic
 */
public abstract class BaseAppFragment extends Fragment {

    protected MultipleStatusView multipleStatusView;

    public abstract int bindContentViewLayoutId();

    public abstract void initView(View root);

    public abstract void registerListener();

    public abstract void processLogic();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the inflater's context, so the container and saved state are not used.
        multipleStatusView = new MultipleStatusView(inflater.getContext());
        multipleStatusView.setContentViewResId(bindContentViewLayoutId());
        return multipleStatusView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // view is the MultipleStatusView returned above, so subclasses find their layout's views
        // through it.
        initView(view);
        registerListener();
        processLogic();
    }

    /**
     * Both helpers need onCreateView to have run, otherwise multipleStatusView is still null.
     */
    public void showLoadView() {
        multipleStatusView.showLoading();
    }

    public void showNoDataView() {
        multipleStatusView.showEmpty();
    }
}
