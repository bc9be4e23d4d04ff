/*
 * Hosts the repost screen: onCreate builds a full-screen FrameLayout and places a RepostFragment
 * in it. The launching intent's extras become the fragment's arguments. A back press first tries
 * to pop a fragment from the support fragment manager and falls back to the default behavior only
 * when nothing was popped.
 */
package com.ss.android.wenda.repost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.article.common.HandleSchemaBackActivity;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.wenda.repost.ui.RepostFragment;

public class RepostActivity extends HandleSchemaBackActivity {


    protected FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The animation type is assigned before super.onCreate, so the value is already in place
        // while the base class's onCreate runs.
        this.mActivityAnimType = 3;
        super.onCreate(savedInstanceState);
        setSlideable(false);
        setContentView(createContentView());
        addRepostFragment();
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    protected View createContentView() {
        contentLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // addRepostFragment's replace targets this id, so the container must carry it before the
        // transaction is committed.
        contentLayout.setId(android.R.id.primary);
        return contentLayout;
    }


    private void addRepostFragment() {
        Intent intent = getIntent();
        // With no intent there are no extras to forward, so the activity closes instead of showing
        // the fragment.
        if (intent == null) {
            finish();
            return;
        }


        Fragment repostFragment = new RepostFragment();
        repostFragment.setArguments(intent.getExtras());

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(android.R.id.primary, repostFragment)
                .commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        if (!BackStackHelper.tryPopFragment(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }


    public static final String TAG = "RepostActivity";
}
