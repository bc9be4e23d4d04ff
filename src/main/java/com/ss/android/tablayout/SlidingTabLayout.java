/*
 * setViewPager attaches to a pager and its adapter and builds one TextView per page in
 * mTabsContainer; the adapter observer rebuilds them whenever the data changes. The pager's scroll
 * callback stores the visible page and scroll fraction, scrolls the strip to keep that tab
 * centred, and triggers a redraw. onDraw places the underline from those same two values, while
 * text colours change only on page selection. Tabs exist only after setViewPager, so a tap always
 * finds mViewPager set.
 */
package com.ss.android.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.tablayout.listener.OnTabSelectListener;

/**
 * A scrolling strip with a tab per page of a ViewPager, titled by the adapter's page titles and
 * rebuilt when the adapter changes. The current tab is highlighted and underlined; the line
 * follows the pager while it scrolls. Tapping a tab shows its page (onTabSelect) or, for the
 * current one, reports onTabReselect.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * ARGB colours. The selected colour serves both the current tab's text and the underline
     * paint.
     */
    private static final int COLOR_SELECTED = 0xffd32f2f;
    private static final int COLOR_NORMAL = 0xff505050;

    /**
     * Holds exactly one TextView per adapter page, with child index equal to page position.
     * getTabView, updateTabSelection and onDraw all rely on that index.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private OnTabSelectListener mListener;
    /**
     * The page at the left of the pager's visible pair, and the fraction from 0 to 1 scrolled
     * toward the next page. Both drive the strip scroll and the underline position.
     */
    private int mCurrentTab;
    private float mCurrentPositionOffset;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Offset 0.5 at position 2 means halfway between tabs 2 and 3. The underline is drawn
            // between them on the next onDraw.
            mCurrentTab = position;
            mCurrentPositionOffset = positionOffset;
            scrollToCurrentTab();
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Text colours switch only once a page settles as selected, while the underline moves
            // continuously.
            updateTabSelection(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to the strip's width when the tabs together are narrower than
        // the view.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default. Without this line the underline would never be
        // drawn.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 2dp in pixels, for example 6 at density 3.
        mIndicatorHeight = dp(2);
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    private int dp(float value) {
        // Truncates to int: 12dp at density 1.5 gives 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager and adapter so they no longer scroll or rebuild this
        // strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mViewPager = viewPager;
        // The adapter is read once here. If the pager later gets another adapter, the strip
        // follows it only after setViewPager is called again.
        mAdapter = viewPager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mAdapterObserver);
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // Builds the tabs right away and selects the pager's current page.
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public View getTabView(int position) {
        return mTabsContainer.getChildAt(position);
    }

    /**
     * The horizontal padding of the tab at index.
     */
    protected float getTabPadding(int index, TextView text) {
        return dp(12);
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // With no adapter, the strip ends up with zero tabs.
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mAdapter.getPageTitle(i);
            // A null title shows as an empty tab rather than failing.
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) getTabPadding(i, tab);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Selection restarts at the pager's current page with zero offset, so the underline sits
        // exactly under that tab.
        mCurrentTab = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        mCurrentPositionOffset = 0;
        updateTabSelection(mCurrentTab);
    }

    private void onTabClicked(int position) {
        // Without a listener the tap proceeds. With one, a false from onTabClick stops the tap
        // before the page changes.
        if (mListener != null && !mListener.onTabClick(position)) {
            return;
        }
        // setCurrentItem fires onPageSelected on mPageChangeListener, which updates the colours.
        // onTabSelect is reported after the page change has been asked for.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
            if (mListener != null) {
                mListener.onTabSelect(position);
            }
        } else if (mListener != null) {
            mListener.onTabReselect(position);
        }
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // The cast holds because notifyDataSetChanged adds only TextViews to the container.
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        // Centres the tab shifted by the scroll fraction. With tab left 300, width 100, offset 0.5
        // and strip width 400: 300 + 50 − 150 = 200. A negative result, near the first tab, is
        // clamped to 0.
        int offset = (int) (mCurrentPositionOffset * tab.getWidth());
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // There is no tab to underline before any tabs exist or when the stored index is out of
        // range.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentTab + 1);
        // Moves both edges linearly toward the next tab. With tab 0–100, next 100–180 and offset
        // 0.25, the result is left 25, right 120. The last tab has no next and stays put.
        if (next != null && mCurrentPositionOffset > 0) {
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        // Insets both ends by the tab's padding, equal on both sides as set in
        // notifyDataSetChanged, and draws a bar mIndicatorHeight tall along the bottom edge.
        int padding = tab.getPaddingLeft();
        canvas.drawRect(left + padding, getHeight() - mIndicatorHeight, right - padding, getHeight(), mIndicatorPaint);
    }
}
