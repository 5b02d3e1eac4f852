/*
 * Takes WeChat callbacks through Umeng's WXCallbackActivity, also hands the launching intent to
 * WeChatModule, and then closes at once.
 */
package com.baijiayun.bjxiaomaaixue.wxapi;

import android.os.Bundle;

import com.baijiayun.bjxiaomaaixue.module.WeChatModule;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeChatModule.handleIntent(getIntent());
    finish();
  }
}
