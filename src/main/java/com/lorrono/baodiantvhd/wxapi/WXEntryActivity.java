/*
 * Declares an activity that inherits all its behavior from Umeng's WXCallbackActivity.
 */
package com.lorrono.baodiantvhd.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
