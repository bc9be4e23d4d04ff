// Stand-in for the maker's network library: a named background request started with start().
package com.bytedance.frameworks.baselib.network.dispatcher;

public class ApiThread extends RequestTask {

    public ApiThread(String name, Priority priority) {
        super(name, priority);
    }
}
