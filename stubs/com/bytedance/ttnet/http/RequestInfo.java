// Stand-in for the maker's network library: the timing record of one request that the native stack reports.
package com.bytedance.ttnet.http;

public class RequestInfo {
}
