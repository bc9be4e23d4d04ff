/*
 * Screen at the //question_feed route that hosts a WendaFeedListFragment under a title bar, using
 * the answer editor layout as its frame. Extras from the launching intent pass through to the
 * fragment, with category always set to question_and_answer. The left title-bar button closes the
 * screen, and the right one is hidden and does nothing.
 */
package com.ss.android.wenda.discovery.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.router.annotation.RouteUri;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.feed.list.WendaFeedListFragment;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.wenda.R;

@RouteUri("//question_feed")
public class QuestionFeedActivity extends SSActivity implements SSTitleBar.TitleBarActionListener {

    private SSTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.answer_editor_activity);

        titleBar = (SSTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.question_feed_title);
        titleBar.setRightViewVisibility(View.GONE);
        titleBar.setDividerVisibility(View.GONE);
        titleBar.setTitleBarActionClickListener(this);
        Fragment fragment = new WendaFeedListFragment();
        Bundle bundle;
        // Without an intent or extras a fresh bundle is made, so the category can still be put in.
        if (getIntent() == null || getIntent().getExtras() == null) {
            bundle = new Bundle();
        } else {
            bundle = getIntent().getExtras();
        }

        // Overwrites any category the caller passed in the extras.
        bundle.putString("category", "question_and_answer");
        fragment.setArguments(bundle);
        fragment.setUserVisibleHint(true);
        // replace puts this fragment in the content container in place of whatever is there.
        // commitAllowingStateLoss does not throw if the activity state is already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }


    @Override
    public void onTitleBarLeftBtnClick() {
        // Skips finish when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onTitleBarRightBtnClick() {

    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }
}
