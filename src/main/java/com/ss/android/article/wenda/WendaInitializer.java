package com.ss.android.article.wenda;

import com.ss.android.newmedia.wschannel.FrontierManager;

/**
 * Creates the wenda module's settings holders before the first settings arrive, so each is
 * registered to receive them.
 */
public class WendaInitializer {
    private static volatile boolean sInited;

    public static synchronized void init() {
        if (sInited) {
            return;
        }
        WendaSettingsManager.getInstance();
        FrontierManager.getInstance();
        sInited = true;
    }
}
