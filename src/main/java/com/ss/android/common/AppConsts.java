package com.ss.android.common;

/**
 * Names fixed for this app.
 */
public class AppConsts {
    /**
     * The folder, under the app's storage, that downloads and saved images go to.
     */
    public static final String DOWNLOAD_DIR = "wukong_wenda";
}
