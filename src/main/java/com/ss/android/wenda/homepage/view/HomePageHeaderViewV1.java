/*
 * Builds a home-page header with a search entry, an ask button, a sliding category tab strip and a
 * show-all button that toggles a category popup. The child views are looked up in onFinishInflate.
 * The host then supplies the pager, the category list and the selected item through setters, and
 * calls bindListeners to wire the clicks. The popup is created on the first show-all click and
 * reused after that. Picking a category in it moves the ViewPager, and dismissing it reverses the
 * cross-fade between the tip and the tab strip. getHeaderHeight gives a usable value even before
 * the view has been laid out.
 */
package com.ss.android.wenda.homepage.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.article.common.model.feed.CategoryItem;
import com.bytedance.router.Router;
import com.ss.android.account.utils.SingleClickListener;
import com.ss.android.article.base.json.ExtJsonBuilder;
import com.ss.android.article.base.app.ArticleApp;
import com.ss.android.article.wenda.common.callback.OnItemSelectedListener;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.tablayout.SlidingTabLayout;
import com.ss.android.wenda.R;
import com.ss.android.wenda.homepage.HomePageTracker;
import com.ss.android.wenda.homepage.popup.CategoryPopup;

import java.util.ArrayList;

public class HomePageHeaderViewV1 extends LinearLayout {

    private SlidingTabLayout categoryStrip;
    private View topLayout;
    private ImageView showAllButton;
    private TextView searchButton;
    private TextView askButton;

    private View showAllTip;
    /**
     * The list is held by reference and handed to the popup on every show, so changes made to it
     * before a click appear in the popup.
     */
    private ArrayList<CategoryItem> cateList;
    private ViewPager viewPager;
    private CategoryPopup categoryPopup;
    /**
     * Passed to the popup as the current selection. Only setSelectedCategoryItem changes it;
     * choosing an item in the popup does not.
     */
    private CategoryItem selectedCategoryItem;

    public HomePageHeaderViewV1(Context context) {
        super(context);
    }

    public HomePageHeaderViewV1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageHeaderViewV1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every later method dereferences these views, so the inflated layout must contain all of
        // these ids.
        showAllTip = findViewById(R.id.category_show_all_tip);
        searchButton = (TextView) findViewById(R.id.top_search_btn);
        askButton = (TextView) findViewById(R.id.top_ask_btn);
        categoryStrip = (SlidingTabLayout) findViewById(R.id.category_strip);
        showAllButton = (ImageView) findViewById(R.id.category_show_all);
        topLayout = findViewById(R.id.top_layout);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCateList(ArrayList<CategoryItem> cateList) {
        this.cateList = cateList;
    }

    public SlidingTabLayout getTabLayout() {
        return categoryStrip;
    }

    /**
     * Must run after inflation. The search placeholder is read from settings once here, so a later
     * change to that setting is shown only if this is called again.
     */
    public void bindListeners() {
        searchButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openSearch();
            }
        });

        String s = ArticleApp.getInstance().getSettingsManager().getWdSettingHelper().getSearchPlaceholder();
        searchButton.setText(s);

        askButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_write_top_svg), null, null, null);
        askButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Router.buildRoute(getContext(), "//question_post").open();
                HomePageTracker.trackAskClick(null);
            }
        });

        showAllButton.setOnClickListener(showAllClickListener);
    }

    /**
     * Adds the status bar height to both the layout height and the top padding, so the content
     * keeps its original height below the bar. For example, height 48 and status bar 24 give
     * height 72 and padding +24. Each call adds the height again, so it must run only once.
     */
    public void applyStatusBarPadding() {
        if (ImmersedStatusBarHelper.isEnabled()) {
            int height = DeviceUtils.getStatusBarHeight(NewMediaApplication.getInst());
            ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
            lp.height += height;
            int paddingTop = topLayout.getPaddingTop() + height;
            topLayout.setPadding(
                    topLayout.getPaddingLeft(),
                    paddingTop,
                    topLayout.getPaddingRight(),
                    topLayout.getPaddingBottom());
            topLayout.setLayoutParams(lp);
        }
    }

    /**
     * The extra JSON carries enter_from=feed and is passed to the search route as a string
     * parameter next to the uri_host parameter.
     */
    public void openSearch() {
        ExtJsonBuilder extJson = new ExtJsonBuilder();
        extJson.put("enter_from", "feed");
        Router.buildRoute(getContext(), "//search")
                .withParam("uri_host", "search")
                .withParam("gd_ext_json", extJson.build().toString())
                .open();
        HomePageTracker.trackSearchClick(null);
    }

    public void setSelectedCategoryItem(CategoryItem selectedCategoryItem) {
        this.selectedCategoryItem = selectedCategoryItem;
    }

    /**
     * Cross-fades over 400 ms: the tip fades in while the strip fades out, and the reverse on
     * hide. The tip accepts clicks only while it is shown.
     */
    private void updateShowAllTip(boolean isShowing) {
        if (isShowing) {
            showAllButton.setImageResource(R.drawable.pull_up_details);
        } else {
            showAllButton.setImageResource(R.drawable.pull_down_details);
        }
        showAllTip.setClickable(isShowing);
        ObjectAnimator.ofPropertyValuesHolder(showAllTip, isShowing ? alphaShow : alphaHide)
                .setDuration(400).start();
        ObjectAnimator.ofPropertyValuesHolder(categoryStrip, isShowing ? alphaHide : alphaShow)
                .setDuration(400).start();
    }

    // show-all button
    private View.OnClickListener showAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup and its listeners are built on the first click only, so later clicks reuse
            // the same instance and its callbacks.
            if (categoryPopup == null) {
                categoryPopup = new CategoryPopup();
                categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateShowAllTip(false);
                    }
                });
                categoryPopup.setOnItemSelectedListener(new OnItemSelectedListener<CategoryItem>() {
                    @Override
                    public void onSelected(int index, CategoryItem t) {
                        // The popup's index is used directly as the pager position, so cateList
                        // order must match the pager's page order.
                        viewPager.setCurrentItem(index);
                    }
                });
            }
            // A second click while the popup is showing hides it instead of opening it again; the
            // tracking event fires only on opening.
            if (categoryPopup.isShowing()) {
                categoryPopup.setShowing(false);
            } else {
                updateShowAllTip(true);
                categoryPopup.show(HomePageHeaderViewV1.this, cateList, selectedCategoryItem);
                HomePageTracker.trackShowAllClick(null);
            }
        }
    };

    /**
     * These two holders are shared by every fade animation. Both are instance initializers, so
     * they are ready before any click can arrive.
     */
    private PropertyValuesHolder alphaShow = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
    private PropertyValuesHolder alphaHide = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

    /**
     * Acts only on a popup that is already showing, so passing true never opens a hidden or
     * not-yet-created popup.
     */
    public void setPopupVisible(boolean visible) {
        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.setShowing(visible);
        }
    }

    public boolean isPopupShowing() {
        return categoryPopup != null && categoryPopup.isShowing();
    }

    /**
     * Before layout getHeight() returns 0. In that case the height falls back to the search-row
     * and category-row dimensions added together.
     */
    public int getHeaderHeight() {
        int height = getHeight();
        if (height == 0) {
            Resources res = getResources();
            height = res.getDimensionPixelOffset(R.dimen.top_search_height)
                    + res.getDimensionPixelOffset(R.dimen.top_category_height);
        }
        return height;
    }
}
