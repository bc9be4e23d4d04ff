// Stand-in for the maker's crash-report SDK: rewrites (signs) a report's upload URL.
package com.bytedance.crash.upload;

public interface NpthRequestIntercept {
    String intercept(String url, byte[] body);
}
