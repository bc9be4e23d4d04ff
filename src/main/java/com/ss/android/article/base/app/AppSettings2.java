/*
 * Receives the app's feature switches at construction, passes most of them to AppSettingsBase, and
 * copies eight of them into static fields that other code reads without an instance. The static
 * fields stay false until an instance is built, and each new instance overwrites them. Building an
 * instance also pushes two of those values into AppData and MobileInputHelper, so creating one
 * changes global state.
 */
package com.ss.android.article.base.app;

import com.ss.android.account.activity.mobile.MobileInputHelper;
import com.ss.android.newmedia.AppSettingsBase;
import com.ss.android.newmedia.ConfirmWelcomeType;
import com.ss.android.pushmanager.app.ShutPushType;

public class AppSettings2 extends AppSettingsBase
{
	public static boolean jsEnabled = false;

	public static boolean feedCacheEnabled = false;

	public static boolean debugEnabled = false;

	public static boolean accountLoginEnabled = false;
	
	public static boolean pushEnabled = false;

	public static boolean searchEnabled = false;

	public static boolean shareEnabled = false;

	public static boolean hijackEnabled = false;

	/**
	 * The parameter order differs from the order AppSettingsBase takes. isSearchEnabled and
	 * isShareEnabled go both to the base and to the statics, while jsEnabled, feedCacheEnabled,
	 * debugEnabled, accountLoginEnabled, isPushEnabled and debuggable are kept only in this class.
	 */
	public AppSettings2(boolean notificationSwitch,
			boolean jsEnabled,
			boolean bigImageEnabled,
			boolean feedCacheEnabled,
			boolean debugEnabled,
			boolean statsDisabled,
			ConfirmWelcomeType confirmWelcomeType,
			boolean shareMoment,
			ShutPushType shutPushType,
			boolean sinaEnabled,
			boolean qqEnabled,
			boolean gallerySwipeEnabled,
			boolean doublePlusForccedEnabled,
			boolean tuijianSticked,
			boolean wendaSticked,
			boolean mobileApiEnabled,
			boolean accountLoginEnabled,
			boolean accountShortcutEnabled,
			boolean accountLoginWechat,
			boolean isPushEnabled,
			boolean isSearchEnabled,
			boolean isShareEnabled,
			boolean debuggable,
			boolean bannerStyleEnabled,
			boolean nowEnabled,
			boolean showRealTimeNews,
			boolean realTimeNewsInHomePage,
			boolean extraSwitch
	)
	{
		super(notificationSwitch,
				confirmWelcomeType,
				shareMoment,
				shutPushType,
				sinaEnabled,
				bigImageEnabled,
				statsDisabled,
				qqEnabled,
				gallerySwipeEnabled,
				doublePlusForccedEnabled,
				tuijianSticked,
				wendaSticked,
				mobileApiEnabled,
				accountShortcutEnabled,
				accountLoginWechat,
				nowEnabled,
		        isSearchEnabled,
				isShareEnabled,
				bannerStyleEnabled,
				showRealTimeNews,
				realTimeNewsInHomePage,
				extraSwitch
		);

		AppSettings2.jsEnabled = jsEnabled;
		AppSettings2.feedCacheEnabled = feedCacheEnabled;
		AppSettings2.debugEnabled = debugEnabled;
		AppSettings2.accountLoginEnabled = accountLoginEnabled;
		AppSettings2.pushEnabled = isPushEnabled;
		AppSettings2.searchEnabled = isSearchEnabled;
		AppSettings2.shareEnabled = isShareEnabled;
		// hijackEnabled is taken from the debuggable argument; no separate hijack switch is passed
		// in.
		AppSettings2.hijackEnabled = debuggable;

		// Both calls read the static fields assigned just above, so they must stay after those
		// assignments.
		AppData.setAccessContactFlag(AppSettings2.jsEnabled);
		MobileInputHelper.setSendConfirmEnabled(AppSettings2.accountLoginEnabled);
	}
}
