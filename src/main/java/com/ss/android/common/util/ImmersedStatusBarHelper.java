/*
 * Lets an activity draw under a transparent status bar on Lollipop and newer, when the
 * IStatusBarConfig service turns it on. setup sets the window flags and creates a plain View, got
 * from getFakeStatusBar, that is painted in the status bar colour. Every setter stores its value
 * in the shared config and calls apply, which reads the config again and updates the view, the
 * window colour and the light-icon flag. Before setup the view is null, so the setters only store
 * their values.
 */
package com.ss.android.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;

public class ImmersedStatusBarHelper {

    public interface IStatusBarConfig {
        boolean isEnableImmersedStatusBar();

        boolean downgradeTranslucentStatusBar();

        boolean isOreoStatusBarDrawBackground();
    }

    public static class ImmersedStatusBarConfig {
        private int mStatusBarColor;
        private boolean mFitsSystemWindows = true;
        private boolean mUseLightStatusBar;
        /**
         * When false, setup leaves the window alone and creates no view, so later setters never
         * apply.
         */
        private boolean mNeedInitConfig = true;

        /**
         * Takes a colour resource id, not a colour; 0 means transparent.
         */
        public ImmersedStatusBarConfig setStatusBarColor(int colorRes) {
            mStatusBarColor = colorRes;
            return this;
        }

        public ImmersedStatusBarConfig setFitsSystemWindows(boolean fitsSystemWindows) {
            mFitsSystemWindows = fitsSystemWindows;
            return this;
        }

        public ImmersedStatusBarConfig setIsUseLightStatusBar(boolean useLightStatusBar) {
            mUseLightStatusBar = useLightStatusBar;
            return this;
        }

        public ImmersedStatusBarConfig setNeedInitConfig(boolean needInitConfig) {
            mNeedInitConfig = needInitConfig;
            return this;
        }
    }

    private final Activity mActivity;
    private final ImmersedStatusBarConfig mConfig;
    private View mFakeStatusBar;

    public ImmersedStatusBarHelper(Activity activity, ImmersedStatusBarConfig config) {
        mActivity = activity;
        // With a null config the defaults hold: colour 0 (transparent), fits system windows, dark
        // icons.
        mConfig = config != null ? config : new ImmersedStatusBarConfig();
    }

    private static IStatusBarConfig getStatusBarConfig() {
        return ServiceManager.getService(IStatusBarConfig.class);
    }

    public static boolean isEnabled() {
        IStatusBarConfig config = getStatusBarConfig();
        // Off below API 21 and when no IStatusBarConfig service is registered.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && config != null
                && config.isEnableImmersedStatusBar();
    }

    public void setup() {
        if (!isEnabled() || !mConfig.mNeedInitConfig) {
            return;
        }
        Window window = mActivity.getWindow();
        IStatusBarConfig config = getStatusBarConfig();
        // In downgrade mode only the translucent flag is set and the platform tints the bar;
        // otherwise the layout runs under a fully transparent bar that the app paints itself.
        if (config != null && config.downgradeTranslucentStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Created only once the window is set up; apply does nothing until this view exists.
        mFakeStatusBar = new View(mActivity);
        apply();
    }

    public View getFakeStatusBar() {
        return mFakeStatusBar;
    }

    public void onContentChanged() {
        apply();
    }

    /**
     * changeConfig is ignored; apply resolves the colour resource again, so a night-mode value is
     * picked up.
     */
    public void onNightModeChanged(boolean changeConfig) {
        apply();
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        mConfig.mFitsSystemWindows = fitsSystemWindows;
        apply();
    }

    public void setStatusBarColor(int colorRes) {
        mConfig.mStatusBarColor = colorRes;
        apply();
    }

    public void setUseLightStatusBarInternal(boolean useLightStatusBar) {
        mConfig.mUseLightStatusBar = useLightStatusBar;
        apply();
    }

    private void apply() {
        if (mFakeStatusBar == null) {
            return;
        }
        // Example: mStatusBarColor 0 gives Color.TRANSPARENT, and any other value is looked up as
        // a resource.
        int color = mConfig.mStatusBarColor != 0
                ? mActivity.getResources().getColor(mConfig.mStatusBarColor) : Color.TRANSPARENT;
        mFakeStatusBar.setBackgroundColor(color);
        // When the content does not fit system windows, the view is GONE and the content reaches
        // the top of the screen.
        mFakeStatusBar.setVisibility(mConfig.mFitsSystemWindows ? View.VISIBLE : View.GONE);
        IStatusBarConfig config = getStatusBarConfig();
        // The window's own bar colour is set only on O and newer, when the service asks for it and
        // the content fits system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config != null
                && config.isOreoStatusBarDrawBackground() && mConfig.mFitsSystemWindows) {
            mActivity.getWindow().setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mActivity.getWindow().getDecorView();
            // Read, change and write back, so the fullscreen layout flags from setup stay set
            // while only the light-status-bar bit changes.
            int flags = decor.getSystemUiVisibility();
            if (mConfig.mUseLightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
