/*
 * Holds the app-wide switches in static fields that other code reads without an instance. Building
 * an instance is what sets them, and a second instance overwrites every one of them. Until a
 * constructor runs, the booleans read false and the two enum fields read null.
 */
package com.ss.android.newmedia;

import com.ss.android.pushmanager.app.ShutPushType;

/**
 * Build-time switches of the app, kept in static fields as the subclass does with its own.
 */
public class AppSettingsBase {

    /**
     * When set, the kill-application broadcast ends the process.
     */
    public static boolean sKillProcessEnabled = false;

    public static boolean notificationSwitch;
    /**
     * Null until an AppSettingsBase has been constructed.
     */
    public static ConfirmWelcomeType confirmWelcomeType;
    public static boolean shareMoment;
    /**
     * Null until an AppSettingsBase has been constructed, like confirmWelcomeType.
     */
    public static ShutPushType shutPushType;
    public static boolean sinaEnabled;
    public static boolean bigImageEnabled;
    public static boolean statsDisabled;
    public static boolean qqEnabled;
    public static boolean gallerySwipeEnabled;
    public static boolean doublePlusForcedEnabled;
    public static boolean tuijianSticked;
    public static boolean wendaSticked;
    public static boolean mobileApiEnabled;
    public static boolean accountShortcutEnabled;
    public static boolean accountLoginWechat;
    public static boolean nowEnabled;
    public static boolean bannerStyleEnabled;
    public static boolean showRealTimeNews;
    public static boolean realTimeNewsInHomePage;
    public static boolean extraSwitch;

    /**
     * Writes only static state, so the instance itself carries no data, and whichever instance was
     * built last decides every switch.
     */
    public AppSettingsBase(boolean notificationSwitch,
                           ConfirmWelcomeType confirmWelcomeType,
                           boolean shareMoment,
                           ShutPushType shutPushType,
                           boolean sinaEnabled,
                           boolean bigImageEnabled,
                           boolean statsDisabled,
                           boolean qqEnabled,
                           boolean gallerySwipeEnabled,
                           boolean doublePlusForcedEnabled,
                           boolean tuijianSticked,
                           boolean wendaSticked,
                           boolean mobileApiEnabled,
                           boolean accountShortcutEnabled,
                           boolean accountLoginWechat,
                           boolean nowEnabled,
                           boolean searchEnabled,
                           boolean shareEnabled,
                           boolean bannerStyleEnabled,
                           boolean showRealTimeNews,
                           boolean realTimeNewsInHomePage,
                           boolean extraSwitch) {
        // The class name is needed because each parameter hides the static field of the same name.
        // A bare "notificationSwitch = notificationSwitch" would assign the parameter to itself
        // and leave the field unchanged.
        AppSettingsBase.notificationSwitch = notificationSwitch;
        AppSettingsBase.confirmWelcomeType = confirmWelcomeType;
        AppSettingsBase.shareMoment = shareMoment;
        AppSettingsBase.shutPushType = shutPushType;
        AppSettingsBase.sinaEnabled = sinaEnabled;
        AppSettingsBase.bigImageEnabled = bigImageEnabled;
        AppSettingsBase.statsDisabled = statsDisabled;
        AppSettingsBase.qqEnabled = qqEnabled;
        AppSettingsBase.gallerySwipeEnabled = gallerySwipeEnabled;
        AppSettingsBase.doublePlusForcedEnabled = doublePlusForcedEnabled;
        AppSettingsBase.tuijianSticked = tuijianSticked;
        AppSettingsBase.wendaSticked = wendaSticked;
        AppSettingsBase.mobileApiEnabled = mobileApiEnabled;
        AppSettingsBase.accountShortcutEnabled = accountShortcutEnabled;
        AppSettingsBase.accountLoginWechat = accountLoginWechat;
        AppSettingsBase.nowEnabled = nowEnabled;
        AppSettingsBase.bannerStyleEnabled = bannerStyleEnabled;
        AppSettingsBase.showRealTimeNews = showRealTimeNews;
        AppSettingsBase.realTimeNewsInHomePage = realTimeNewsInHomePage;
        AppSettingsBase.extraSwitch = extraSwitch;
    }
}
