/*
 * Generic host activity that shows one fragment chosen by the launching intent. onCreate builds a
 * full-screen FrameLayout with id android.R.id.primary, and loadFragment places the fragment there
 * with the intent extras as its arguments. The fragment comes either from FragmentFactory, keyed
 * by the uri_host extra, or by reflection from the class name in the fragment extra that start and
 * startForResult write. If no fragment can be made, the activity finishes. The visibility
 * callbacks turn swipe-to-close off while something is shown and back on when it is dismissed.
 */
package com.ss.android.article.wenda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.article.common.HandleSchemaBackActivity;
import com.ss.android.article.wenda.utils.FragmentFactory;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.newmedia.app.VisibilityCallback;

/**
 * 单Fragment的通用Activity
 *
 */
@RouteUri
public class WDRootActivity extends HandleSchemaBackActivity implements VisibilityCallback {
    /**
     * Content root. loadFragment replaces into android.R.id.primary, so an override of
     * createContentView must still supply a view with that id.
     */
    protected FrameLayout contentFrame;

    public static final String TAG = "WDRootActivity";
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(createContentView());
        loadFragment();
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    protected View createContentView() {
        contentFrame = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentFrame.setLayoutParams(layoutParams);
        // This id is the container that the fragment transaction in loadFragment targets.
        contentFrame.setId(android.R.id.primary);
        return contentFrame;
    }

    private void loadFragment() {
        Fragment content;
        String fragmentName = null;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // uri_host wins over fragment when both extras are present; an empty value in either gives
        // no fragment.
        if (intent.hasExtra("uri_host")) {
            fragmentName = intent.getStringExtra("uri_host");
            if(!TextUtils.isEmpty(fragmentName)) {
                content = FragmentFactory.getInstance().createFragment(fragmentName);
            } else {
                content = null;
            }
        } else if (intent.hasExtra("fragment")) {
            fragmentName = intent.getStringExtra("fragment");
            if(!TextUtils.isEmpty(fragmentName)) {
                try {
                    // Needs a public no-argument constructor. Any exception, such as a missing
                    // class or a class that is not a Fragment, leaves content null.
                    content = (Fragment) Class.forName(fragmentName).newInstance();
                } catch (Exception e) {
                    content = null;
                    if (Logger.debug()) {
                        Logger.d(TAG, "load FragmentClass exception:" + e.getMessage());
                    }
                }
            } else {
                content = null;
            }
        } else {
            content = null;
        }

        // With no fragment to show, the activity closes instead of displaying an empty frame.
        if (content == null) {
            finish();
            return;
        }

        currentFragment = content;
        // All intent extras, including the uri_host or fragment key itself, become the fragment's
        // arguments.
        content.setArguments(intent.getExtras());
        // commitAllowingStateLoss lets the commit go through even after instance state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.primary, content).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when the helper does not consume the press.
        if(!BackStackHelper.handleBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    /**
     * @param from            activity or fragment
     * @param targetFragement Class extends from #Fragment
     * @param arguments       extras
     */
    public static void start(Context from, Class<?> targetFragement, Bundle arguments) {
        // Rejects null input and classes that are not support Fragments, so the cast in
        // loadFragment succeeds for intents built here.
        if (from == null || targetFragement == null ||
                !Fragment.class.isAssignableFrom(targetFragement)) {
            if (Logger.debug()) {
                Logger.d(TAG, "the second param must be a subclass of android.support.v4.app.Fragment!");
            }
            return;
        }
        Intent intent = new Intent();
        intent.setClass(from, WDRootActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        // Written after putExtras, so a "fragment" key inside arguments is overwritten by the
        // target class name.
        intent.putExtra("fragment", targetFragement.getName());
        from.startActivity(intent);
    }

    /**
     * @param from            activity
     * @param targetFragement Class extends from #Fragment
     * @param arguments       extras
     * @param requestCode     request code passed to startActivityForResult
     */
    public static void startForResult(Activity from, Class<?> targetFragement, Bundle arguments, int requestCode) {
        if (from == null || targetFragement == null ||
                !Fragment.class.isAssignableFrom(targetFragement)) {
            if (Logger.debug()) {
                Logger.d(TAG, "the second param must be a subclass of android.support.v4.app.Fragment!");
            }
            return;
        }
        Intent intent = new Intent();
        intent.setClass(from, WDRootActivity.class);
        // Unlike in start, the arguments are added after the class name, so a "fragment" key
        // inside them replaces it.
        intent.putExtra("fragment", targetFragement.getName());
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onShow() {
        // Swipe-to-close stays disabled until onDismiss turns it back on.
        setSlideable(false);
    }

    @Override
    public void onDismiss() {
        setSlideable(true);
    }
}
