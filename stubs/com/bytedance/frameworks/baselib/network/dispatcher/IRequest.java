// Stand-in for the maker's network library: a background request and the priorities it runs at.
package com.bytedance.frameworks.baselib.network.dispatcher;

public interface IRequest {

    enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    Priority getPriority();
}
