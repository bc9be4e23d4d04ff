/*
 * Sets the title bar from the name extra, with the right button hidden and the left one closing
 * the screen. On a fresh start it then puts one fragment into R.id.content: a browser page when
 * the type extra is 5 and web_url is not empty, the hot-talk list for the answer_hottalk category,
 * and the feed list otherwise. Every fragment gets the category extra in its arguments.
 */
package com.ss.android.article.base.feature.category.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.feed.list.CategoryBrowserFragment;
import com.ss.android.article.wenda.feed.list.WendaFeedListFragment;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.wenda.hottalk.list.HotTalkListFragment;

/**
 * One category on its own screen, titled with its name: its feed, or its page for a web category
 * (type 5 with a web_url), in the fragments the home page's category pager uses.
 */
public class CategoryActivity extends SSActivity implements SSTitleBar.TitleBarActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.answer_editor_activity);

        SSTitleBar titleBar = (SSTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("name"));
        titleBar.setRightViewVisibility(View.GONE);
        titleBar.setTitleBarActionClickListener(this);
        // After recreation the fragment manager restores the fragment it had, so adding one here
        // would stack a second.
        if (savedInstanceState != null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("category", getIntent().getStringExtra("category"));
        String webUrl = getIntent().getStringExtra("web_url");
        Fragment fragment;
        // A missing type extra reads as 4 and so never picks the browser; type 5 with an empty
        // web_url falls through to the checks below.
        if (getIntent().getIntExtra("type", 4) == 5 && !TextUtils.isEmpty(webUrl)) {
            args.putString("bundle_url", webUrl);
            fragment = new CategoryBrowserFragment();
        } else if (TextUtils.equals(getIntent().getStringExtra("category"), "answer_hottalk")) {
            fragment = new HotTalkListFragment();
        } else {
            fragment = new WendaFeedListFragment();
        }
        fragment.setArguments(args);
        // Marked user-visible, as no pager is there to set it.
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        finish();
    }

    /**
     * Nothing to do, since the right view is hidden in onCreate.
     */
    @Override
    public void onTitleBarRightBtnClick() {
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }
}
