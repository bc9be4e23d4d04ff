// Stand-in for the maker's network library: the type of the object a download reports to (the app only passes it on).
package com.bytedance.frameworks.baselib.network.http.util;

public interface IDownloadPublisher<T> {
}
