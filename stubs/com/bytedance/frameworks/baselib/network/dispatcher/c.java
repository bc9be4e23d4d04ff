// Stand-in for the maker's network library: the api thread under its obfuscated name.
package com.bytedance.frameworks.baselib.network.dispatcher;

public class c extends ApiThread {

    public c(String name, Priority priority) {
        super(name, priority);
    }
}
