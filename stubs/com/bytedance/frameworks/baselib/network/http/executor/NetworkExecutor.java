// Stand-in for the maker's network library: the thread pool network work runs on.
package com.bytedance.frameworks.baselib.network.http.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Executor;

public class NetworkExecutor implements Executor {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable command) {
        sPool.execute(command);
    }
}
