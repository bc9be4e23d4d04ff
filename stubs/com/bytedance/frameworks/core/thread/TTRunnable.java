// Stand-in for the maker's thread library: a task handed to TTExecutor.
package com.bytedance.frameworks.core.thread;

public abstract class TTRunnable implements Runnable {
}
