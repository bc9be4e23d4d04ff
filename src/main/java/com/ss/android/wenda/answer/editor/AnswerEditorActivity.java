/*
 * Sets up the answer editor screen: onCreate styles the title bar with a cancel button on the left
 * and a visible right button, puts an AnswerEditorFragment built from the launching intent's
 * extras into the content container, and makes that fragment the title bar's click listener. An
 * EditorPresenter is created with this activity as its listener. Its onStateChanged callbacks are
 * forwarded to the fragment as keyboard changes, and the presenter is released in onDestroy.
 * Swipe-back is turned off. The public setLoading and setPostEnabled methods toggle the title
 * bar's progress indicator and its right button.
 */
package com.ss.android.wenda.answer.editor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.ss.android.wenda.editor.AnswerEditorFragment;

@RouteUri("//answer_editor")
public class AnswerEditorActivity extends SlideBackActivity implements EditorPresenter.EditorPresenterListener {
    private EditorPresenter presenter;
    private SSTitleBar titleBar;
    private AnswerEditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sliding is disabled here even though slide and slide-finish callbacks are still
        // registered at the end of onCreate.
        setSlideable(false);
        setContentView(R.layout.answer_editor_activity);

        presenter = new EditorPresenter();
        presenter.setListener(this);

        titleBar = (SSTitleBar) findViewById(R.id.title_bar);

        titleBar.titleView.setTextSize(14);
        titleBar.titleView.setTextColor(getResources().getColor(R.color.c3));

        titleBar.rightBtn.setVisibility(View.VISIBLE);
        titleBar.rightBtn.setText(R.string.ss_release);
        titleBar.rightBtn.setTextSize(17);
        titleBar.rightBtn.setTextColor(getResources().getColor(R.color.c1));

        // 15dp is converted to pixels and truncated by the cast; at a density of 2.0 this gives
        // 30px of padding on each side of the cancel button.
        int sidePadding = (int) UIUtils.dip2Px(this, 15f);
        titleBar.leftBtn.setPadding(sidePadding, 0, sidePadding, 0);
        titleBar.leftBtn.setText(R.string.cancel);
        titleBar.leftBtn.setTextSize(17);
        titleBar.leftBtn.setTextColor(getResources().getColor(R.color.c1));

        titleBar.dividerLine.setVisibility(View.GONE);

        titleBar.setBackgroundColor(getResources().getColor(R.color.c6));

        editorFragment = new AnswerEditorFragment();

        // The intent extras become the fragment's arguments; without an intent the fragment starts
        // with no arguments.
        if(getIntent() != null){
            editorFragment.setArguments(getIntent().getExtras());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit() is asynchronous, so the fragment is not yet attached when onCreate returns.
        transaction.replace(R.id.content, editorFragment);
        transaction.commit();

        // Cancel and post clicks are handled by the fragment, not by this activity.
        titleBar.setTitleBarActionClickListener(editorFragment);

        getSlideFrameLayout().addSlideListener(new SlideCallback(this));
        setOnSlideFinishListener(new SlideFinishCallback(this));
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    // Back presses are handed to the editor fragment instead of finishing directly
    @Override
    public void onBackPressed() {
        // No finish() call follows, so closing the screen on back depends entirely on the
        // fragment's handleExit.
        if (!isFinishing() && editorFragment != null && !isDestroyed()) {
            editorFragment.handleExit();
        }
    }

    @Override
    public void onStateChanged(boolean active, int currentState) {
        if (editorFragment != null) {
            editorFragment.onKeyboardChanged(active, currentState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after super.onDestroy; the null check only matters if onCreate
        // did not reach its creation.
        if(presenter != null) {
            presenter.release();
        }
    }

    public void setLoading(boolean loading) {
        titleBar.setProgressBarVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setPostEnabled(boolean enabled) {
        titleBar.rightBtn.setEnabled(enabled);
    }

    public SSTitleBar getTitleBar() {
        return titleBar;
    }
}
