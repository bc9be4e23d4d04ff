/*
 * Empty subclass whose behaviour is entirely inherited from WXPayBaseActivity.
 */
package com.ss.android.article.wenda.wxapi;

import com.ss.android.pay.WXPayBaseActivity;

public class WXPayEntryActivity extends WXPayBaseActivity {
}
