// Stand-in for the Umeng share SDK's WeChat callback activity: a plain Activity base class.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * This stub does nothing, unlike Umeng's activity, which handles WeChat's callback intents.
 */
public class WXCallbackActivity extends Activity {
}
