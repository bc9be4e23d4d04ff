// Stand-in for the maker's payment SDK: a WeChat payment while WeChat is not installed.
package com.ss.android.pay;

public class WXNotInstalledException extends PayException {
    public WXNotInstalledException() {
        super("wechat not installed", 0);
    }
}
