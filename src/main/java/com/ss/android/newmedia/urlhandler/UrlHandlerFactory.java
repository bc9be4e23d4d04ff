package com.ss.android.newmedia.urlhandler;

/**
 * The handler of each outside browser type the settings may list. The outside browsers are other
 * apps that are not present here, so no type has a handler and links open in the system browser.
 */
public class UrlHandlerFactory {

    public static UrlHandler getHandler(int type) {
        return null;
    }
}
