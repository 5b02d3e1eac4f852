/*
 * Shows a non-cancelable splash dialog as soon as the activity is created and keeps it on screen
 * until some caller invokes hideSplashDialog, which may run on any thread.
 */
package com.baijiayun.bjxiaomaaixue;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * desc: 启动页，显示闪屏直到 JS 页面就绪
 */
public class MainActivity extends AppCompatActivity {

    private Dialog splashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashDialog = new Dialog(this, R.style.SplashTheme);
        splashDialog.setContentView(R.layout.dialog_splash);
        // Not cancelable, so the back key or an outside touch cannot close it; only
        // hideSplashDialog does.
        splashDialog.setCancelable(false);
        splashDialog.show();
    }

    /**
     * 关闭闪屏（任意线程调用，在 UI 线程执行）
     */
    public void hideSplashDialog() {
        runOnUiThread(() -> {
            // The null check covers a call before onCreate, and isShowing makes repeated calls
            // harmless.
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
        });
    }
}
