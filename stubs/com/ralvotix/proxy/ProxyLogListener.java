// Stand-in for a vendor's playback SDK that is not present in this build: the listener its proxy reports its logs to.
package com.ralvotix.proxy;

public interface ProxyLogListener {
    void onProxyLog(String log, int preload);
}
