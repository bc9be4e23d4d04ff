/*
 * Builds a home-page header whose pager page 0 hosts a search field and other pages show a
 * category tab strip and an ask button. A page-change listener, registered when the pager is set,
 * shrinks and fades the search UI as the user scrolls off page 0, and onPageSelected snaps the
 * final state. Text edits, submits and clears are forwarded to the fragment at the current
 * position, but only when it is a HottalkFragment. Tapping the field enters a search mode that
 * shows cancel, hides back and locks pager swiping. Cancel or handleBackPressed leaves that mode,
 * and back outside it moves to item 1. setViewPager must be called before interaction, since most
 * handlers read the pager without a null check.
 */
package com.ss.android.wenda.homepage.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.feed.CategoryItem;
import com.bytedance.common.utility.ViewUtils;
import com.bytedance.router.Router;
import com.ss.android.account.utils.KeyboardUtils;
import com.ss.android.account.utils.SingleClickListener;
import com.ss.android.article.base.app.ArticleApp;
import com.ss.android.article.wenda.widget.viewpager.ScrollableViewPager;
import com.ss.android.tablayout.SlidingTabLayout;
import com.ss.android.wenda.R;
import com.ss.android.wenda.homepage.HomePageTracker;
import com.ss.android.wenda.homepage.adapter.HomePageAdapter;
import com.ss.android.wenda.hottalk.fragment.HottalkFragment;
import com.ss.android.wenda.ui.CategoryTabLayout;

public class HomePageHeaderViewV2 extends RelativeLayout {

    private CategoryTabLayout categoryStrip;
    private TextView askButton;
    private ImageView searchIcon;
    private ImageView backButton;

    private View searchLayout;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView cancelButton;

    private View maskingView;
    private ScrollableViewPager viewPager;

    public HomePageHeaderViewV2(Context context) {
        super(context);
    }

    public HomePageHeaderViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageHeaderViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        categoryStrip = (CategoryTabLayout) findViewById(R.id.category_strip);
        searchIcon = (ImageView) findViewById(R.id.top_search_btn);
        askButton = (TextView) findViewById(R.id.top_ask_btn);

        searchLayout = findViewById(R.id.search_layout);
        searchEditText = (EditText) findViewById(R.id.search_text_view);
        backButton = (ImageView) findViewById(R.id.top_return_btn);
        cancelButton = (TextView) findViewById(R.id.search_cancel_view);
        clearButton = (ImageView) findViewById(R.id.clear_search_view);
        maskingView = findViewById(R.id.masking_view);

        // Both start fully transparent and are only made visible by the page-change callbacks for
        // position 0.
        searchLayout.setAlpha(0);
        maskingView.setAlpha(0);
    }

    /**
     * Each call registers a new page-change listener, so calling it twice makes every scroll
     * update run twice.
     */
    public void setViewPager(ScrollableViewPager viewPager) {
        this.viewPager = viewPager;
        addPageChangeListener();
    }

    public SlidingTabLayout getTabLayout() {
        return categoryStrip;
    }

    public void bindListeners() {
        searchIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_icon_search));
        backButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_back));

        String s = ArticleApp.getInstance().getSettingsManager().getWdSettingHelper().getSearchPlaceholder();
        searchEditText.setHint(s);

        searchIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Hands off to the first tab's own click handling instead of setting the pager
                // position here.
                categoryStrip.getTabView(0).performClick();
            }
        });

        askButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_ask_c8_svg), null, null, null);
        askButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Router.buildRoute(getContext(), "//question_post").open();
                HomePageTracker.trackAskClick(null);
            }
        });

        backButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switchToHottalk();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers a hardware Enter key. That key reports both down and up, so
                // the ACTION_DOWN check makes it search once, while an IME action arrives with a
                // null event. The action is consumed even when no HottalkFragment is current.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    HottalkFragment fragment = getAssociatedFragment();
                    if (fragment != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        fragment.search(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                HottalkFragment fragment = getAssociatedFragment();
                if (fragment != null) {
                    fragment.onSearchTextChanged(s.toString());
                }
                // Whitespace-only text counts as empty. INVISIBLE keeps the button's layout space,
                // so the field does not shift when it appears.
                clearButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final HottalkFragment fragment = getAssociatedFragment();
                if (fragment != null) {
                    fragment.onSearchFocused();
                    // After the 300 ms delay the page may have changed, so search mode is entered
                    // only if the pager is still on item 0.
                    searchEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager.getCurrentItem() != 0) return;
                            searchEditText.requestFocus();
                            searchEditText.setCursorVisible(true);
                            ViewUtils.setVisibility(cancelButton, VISIBLE);
                            ViewUtils.setVisibility(backButton, GONE);
                            // Swiping stays locked until handleBackPressed leaves search mode and
                            // re-enables it.
                            viewPager.setScrollble(false);
                        }
                    }, 300);
                }
            }
        });

        cancelButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                handleBackPressed();
            }
        });

        clearButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                HottalkFragment fragment = getAssociatedFragment();
                if (fragment != null) {
                    // Clearing the text fires afterTextChanged first, which sends "" to
                    // onSearchTextChanged and hides the clear button, and only then does
                    // resetSearch run.
                    searchEditText.setText("");
                    fragment.resetSearch();
                    KeyboardUtils.hideSoftInput(getContext(), searchEditText);
                }
            }
        });

        categoryStrip.setOnScrollChangedListener(new CategoryTabLayout.OnScrollChangedListener() {
            @Override
            public void onScrolled(int dx, int dy, int oldX, int oldY) {
                // The scroll value is compared with the strip's left padding. For example, with
                // padding 40 and dx 10 the icon gets the search size and no background; at dx 40
                // or more it gets the navigation bar height and the c6 background.
                if (dx < categoryStrip.getPaddingLeft()) {
                    setSearchBarHeight(R.dimen.navigation_bar_search_size);
                    searchIcon.setBackgroundDrawable(null);
                } else {
                    setSearchBarHeight(R.dimen.navigation_bar_height);
                    searchIcon.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.c6));
                }
            }
        });
    }

    /**
     * Only the icon's height is changed; its width and other layout params are kept.
     */
    private void setSearchBarHeight(@DimenRes int resId) {
        ViewGroup.LayoutParams vlp = searchIcon.getLayoutParams();
        vlp.height = getResources().getDimensionPixelOffset(resId);
        searchIcon.setLayoutParams(vlp);
    }

    public CategoryItem createHottalkCategory() {
        // Returns a new item on every call, so callers must not rely on getting the same instance
        // back.
        return new CategoryItem("answer_hottalk", "   ");
    }

    /**
     * Before layout getHeight() is 0, so the navigation bar height is used instead.
     */
    public int getHeaderHeight() {
        int height = getHeight();
        if (height == 0) {
            Resources res = getResources();
            height = res.getDimensionPixelOffset(R.dimen.navigation_bar_height);
        }
        return height;
    }

    /**
     * The last position reported by onPageScrolled. It starts at 0 and is used to detect a settle
     * on a different page.
     */
    int currentPage;

    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When scrolling comes to rest exactly on a new position, the same selection
                // handling runs here, so the final state is applied even if the pager's own
                // onPageSelected fires too.
                if (currentPage != position && positionOffset == 0 && positionOffsetPixels == 0) {
                    onPageSelected(position);
                }
                currentPage = position;

                // while leaving the first page, shrink the search input and fade the search bar, then the mask
                if (position == 0) {
                    // The input narrows linearly and reaches zero width at offset 0.68; for
                    // example, offset 0.34 gives half the parent's width. Above 0.68 the width is
                    // left as last set until onPageSelected writes 0.
                    if (positionOffset < 0.68f) {
                        ViewGroup.LayoutParams lp = searchEditText.getLayoutParams();
                        lp.width = (int) (((View) searchEditText.getParent()).getWidth() * (1 - positionOffset / 0.68f));
                        searchEditText.setLayoutParams(lp);
                    }
                    // Below 0.532 the search bar fades while the mask stays opaque; offset 0.266
                    // gives alpha 0.5. After that the mask fades over the remaining 0.468, so
                    // offset 0.766 gives 0.5 and offset 1 gives 0.
                    if (positionOffset < 0.532f) {
                        searchLayout.setAlpha(1f - positionOffset / 0.532f);
                        maskingView.setAlpha(1f);
                    } else {
                        searchLayout.setAlpha(0);
                        maskingView.setAlpha(1 - (positionOffset - 0.532f) / 0.468f);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 enables the search widgets and other pages enable the strip and ask
                // button. Only clickability changes here; the fading is done through alpha.
                searchLayout.setClickable(position == 0);
                backButton.setClickable(position == 0);
                searchEditText.setClickable(position == 0);
                categoryStrip.setClickable(position != 0);
                askButton.setClickable(position != 0);
                searchLayout.setAlpha(position == 0 ? 1 : 0);
                maskingView.setAlpha(position == 0 ? 1 : 0);
                ViewGroup.LayoutParams lp = searchEditText.getLayoutParams();
                // On page 0 the input takes its parent's current width, which is 0 if the parent
                // has not been laid out yet.
                lp.width = position == 0 ? ((View) searchEditText.getParent()).getWidth() : 0;
                searchEditText.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Nullable
    private HottalkFragment getAssociatedFragment() {
        // Returns null when there is no pager, the adapter is not a HomePageAdapter, or the
        // current page's fragment is not a HottalkFragment.
        if (viewPager == null) return null;
        final int position = viewPager.getCurrentItem();
        if (!(viewPager.getAdapter() instanceof HomePageAdapter)) return null;
        final HomePageAdapter adapter = (HomePageAdapter) viewPager.getAdapter();

        Fragment fragment = adapter.getFragment(position);
        if (fragment instanceof HottalkFragment) {
            return (HottalkFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Returns whether the back press was consumed. On page 0 in search mode, it leaves search mode
     * and returns the fragment's answer, or false when no HottalkFragment is current. On page 0
     * outside search mode, it moves to item 1 and returns true. On any other page it returns
     * false.
     */
    public boolean handleBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            if (ViewUtils.isVisible(cancelButton)) {
                final HottalkFragment fragment = getAssociatedFragment();
                if (fragment != null) {
                    ViewUtils.setVisibility(cancelButton, GONE);
                    ViewUtils.setVisibility(backButton, VISIBLE);
                    // The UI is restored before fragment.resetSearch runs. Clearing the text also
                    // triggers the text watcher, so the fragment first receives an empty search
                    // text.
                    viewPager.setScrollble(true);
                    searchEditText.setCursorVisible(false);
                    searchEditText.clearFocus();
                    searchEditText.setText("");
                    fragment.resetSearch();
                    return fragment.consumeBackPressed();
                }
            } else {
                switchToHottalk();
                return true;
            }
        }
        return false;
    }

    private void switchToHottalk() {
        if (viewPager != null) {
            // Smooth-scrolls to position 1, which the page-change listener treats like any other
            // move away from page 0.
            viewPager.setCurrentItem(1, true);
        }
    }

    public void resetSearchIfNeeded() {
        // Leaves page 0 only when search mode is not active. The pager must already be set, since
        // it is dereferenced without a check.
        if (viewPager.getCurrentItem() == 0 && !ViewUtils.isVisible(cancelButton)) {
            switchToHottalk();
        }
    }
}
