/*
 * Callbacks that PageList invokes on each registered listener when a load starts, finishes or
 * fails.
 */
package com.ss.android.wenda.api.page;

public interface PageListListener {

    void onLoadStarted(boolean pullUp, boolean cache);

    void onLoadFinished(boolean pullUp, boolean cache);

    void onLoadFailed(boolean pullUp, Throwable t);

}
