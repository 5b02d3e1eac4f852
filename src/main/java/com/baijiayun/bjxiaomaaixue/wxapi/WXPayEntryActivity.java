/*
 * Passes the intent that launched it to WeChatModule and finishes immediately, so it never shows a
 * screen of its own.
 */
package com.baijiayun.bjxiaomaaixue.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.baijiayun.bjxiaomaaixue.module.WeChatModule;

public class WXPayEntryActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeChatModule.handleIntent(getIntent());
    finish();
  }
}
