/*
 * Builds one chain of share handlers and starts every insert or query at its head. The order is
 * tt, then local tt, then lite, then video/wenda. A handler passes a request on through getNext,
 * so this wiring decides which source is tried after which. The single instance is made lazily
 * under a class lock and is reached only from inside its package.
 */
package com.ss.android.account.share.provider;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.ss.android.account.share.provider.legacy.LiteHandler;
import com.ss.android.account.share.provider.localfallback.LocalTtShareProvider;
import com.ss.android.account.share.provider.ttfallback.TtAccountShareProvider;
import com.ss.android.account.share.provider.videowenda.VideoWendaShareProvider;

public class ShareDispatcher {
    private final static String TAG = "com.ss.android.account.share.provider.b";
    private ShareHandler headHandler;
    private ShareHandler liteHandler;
    private ShareHandler localHandler;
    private ShareHandler videoWendaHandler;
    private static ShareDispatcher sInstance;

    /**
     * The order matters: LiteHandler's fallback reaches its next handler, the video/wenda one, and
     * videoWendaHandler gets no next, so it ends the chain.
     */
    private ShareDispatcher() {
        headHandler = new TtAccountShareProvider();
        liteHandler = new LiteHandler();
        videoWendaHandler = new VideoWendaShareProvider();
        localHandler = new LocalTtShareProvider();
        headHandler.setNext(localHandler);
        localHandler.setNext(liteHandler);
        liteHandler.setNext(videoWendaHandler);
    }

    static ShareDispatcher getInstance() {
        if (sInstance == null)
            synchronized (ShareDispatcher.class) {
                if (sInstance == null)
                    sInstance = new ShareDispatcher();
            }
        return sInstance;
    }

    /**
     * Always enters at the head; the uri string and the type decide which handler acts. The
     * resolver is named context here.
     */
    void dispatchInsertOrUpdate(String uri, ContentValues values, ContentResolver context, int type) {
        if (headHandler != null)
            headHandler.insertOrUpdateData(uri, values, context, type);
    }

    void dispatchQuery(String uri, ContentResolver context, int type) {
        if (headHandler != null)
            headHandler.queryData(uri, context, type);
    }

}
