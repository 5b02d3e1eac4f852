/*
 * Hosts a download screen that first shows a classification list and, when a SwitchFragmentEvent
 * arrives, swaps in a downloaded-items list for that classification. Every fragment swap is pushed
 * onto the back stack. Both back paths, the support back callback and a released back key, read
 * the back-stack count. With one entry left they finish the activity; otherwise they pop one
 * entry.
 */
package com.baijiayun.bjxiaomaaixue.download.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseAppActivity;
import com.baijiayun.bjxiaomaaixue.event.SwitchFragmentEvent;
import com.baijiayun.bjxiaomaaixue.helper.FragmentCreateHelper;
import eventbus.EventBus;

@Route(path = "/download/my_download")
public class MyDownloadActivity extends BaseAppActivity {

    @Override
    public int bindContentViewLayoutId() {
        return R.layout.xmax_download_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setPageTitle(R.string.download_my_downloaded);
        // The first fragment is also pushed, so its count of 1 marks the root screen, where back
        // finishes instead of popping to an empty container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new DownloadClassificationFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void registerListener() {
        // Each event's classification feeds switchFragment.
        EventBus.getInstance().subscribe(this, SwitchFragmentEvent.class, this::handleSwitchFragmentEvent);
    }

    private void handleSwitchFragmentEvent(SwitchFragmentEvent event) throws Exception {
        switchFragment(event.getClassification());
    }

    @Override
    public void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressedSupport() {
        // Example: list plus one detail screen gives a count of 2, so back pops to 1, and the next
        // back finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Each call pushes another entry, so repeated events stack screens that back unwinds one at a
     * time.
     */
    public void switchFragment(String classification) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentCreateHelper.newInstance(classification, MyDownloadedFragment.class))
                .addToBackStack(null)
                .commit();
    }

    // Only a released back key is handled here; every other key event takes the default dispatch.
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
                // After finishing, the key event is reported as not consumed.
                return false;
            } else {
                getSupportFragmentManager().popBackStack();
                return superDispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
