/*
 * Factory that hands out one shared SingleAppData, built lazily with MainActivity as its target
 * activity.
 */
package com.ss.android.article.wenda.provider;

import com.ss.android.article.base.app.SingleAppData;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.common.AppConsts;
import com.ss.android.newmedia.ItemFactory;
import com.ss.android.newmedia.MediaAppData;

public class DownloadManagerProvider implements ItemFactory {
    /**
     * volatile together with the double check in getDownloader lets later calls skip the lock once
     * the instance is published.
     */
    private static volatile SingleAppData downloader;

    @Override
    public MediaAppData createItem() {
        return getDownloader();
    }

    public SingleAppData getDownloader() {
        if (downloader == null) {
            // The second check inside the lock stops two threads from both building an instance.
            synchronized (DownloadManagerProvider.class) {
                if (downloader == null) {
                    downloader = new SingleAppData(ArticleApplication.getInst(), AppConsts.DOWNLOAD_DIR, "news", "", MainActivity.class);
                }
            }
        }
        return downloader;
    }
}
