/*
 * Empty subclass; all behaviour comes from WXEntryBaseActivity below.
 */
package com.ss.android.article.wenda.wxapi;

public class WXEntryActivity extends WXEntryBaseActivity {
}
