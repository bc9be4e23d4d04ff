/*
 * Shows a comment's detail in a sliding drawer that holds a two-page ViewPager. Page 0 shows the
 * comment fragment, and page 1 shows the diggers list, which is added only once the drawer opens.
 * The drawer is unlocked only while the list on the current page reports that it is scrolled to
 * the top, so gestures inside a scrolled list move the list and not the drawer. Closing the drawer
 * finishes the activity. directOpen picks between a drawer that opens at once with a fixed title
 * and one that animates open after a delay.
 */
package com.ss.android.comment.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.slideback.SSMvpSlideBackActivity;
import com.bytedance.frameworks.app.adapter.TabPagerAdapter;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.account.customview.slidingdrawer.SuperSlidingDrawer;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.action.comment.model.CommentUser;
import com.ss.android.article.common.bus.event.CommentListViewScrollEvent;
import com.ss.android.comment.CommentStub;
import com.ss.android.comment.CommentViewPager;
import com.ss.android.comment.FixedDurationScroller;
import com.ss.android.comment.R;
import com.ss.android.comment.detail.fragment.CommentDetailFragment;
import com.ss.android.comment.detail.fragment.CommentDiggFragment;
import com.ss.android.comment.detail.presenter.CommentDetailPresenter;
import com.ss.android.comment.detail.util.CommentStringHelper;
import com.ss.android.comment.detail.view.CommentDetailListener;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

import java.lang.reflect.Field;

@RouteUri
public class CommentDetailActivity extends SSMvpSlideBackActivity<CommentDetailPresenter>
        implements CommentDetailListener {
    /**
     * Each flag records the latest at-top state of its tab's list. They start true so the drawer
     * can be dragged before any scroll event arrives.
     */
    private boolean commentsAtTop = true;
    private boolean diggersAtTop = true;

    private SuperSlidingDrawer drawer;
    private View handleView;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private CommentViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private CommentDetailFragment commentFragment;
    private Fragment diggerFragment;
    private Handler handler;
    private int commentCount;
    private int diggerCount;
    private boolean directOpen;
    /**
     * Set when the close button starts closing the drawer, so that onScrollStarted does not hide
     * the keyboard during that close; the close button instead hides it after a delay.
     */
    private boolean finishing;

    @NonNull
    @Override
    protected CommentDetailPresenter createPresenter(Context context) {
        return new CommentDetailPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.comment_detail_activity;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected void initData() {
    }

    /**
     * The window is sized to fill the screen. Fragments are created before the drawer opens,
     * because the open listener refreshes the comment fragment and adds the digger page.
     */
    @Override
    protected void initViews() {
        handler = new Handler();
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        drawer = (SuperSlidingDrawer) findViewById(R.id.drawer);
        handleView = findViewById(R.id.handle);
        backButton = (ImageView) findViewById(R.id.img_back);
        closeButton = (ImageView) findViewById(R.id.img_close);
        titleView = (TextView) findViewById(R.id.txt_title);
        viewPager = (CommentViewPager) findViewById(R.id.view_pager);
        drawer.setCollapsedOffset(getResources().getDimensionPixelOffset(
                R.dimen.comment_detail_handle_bar_height));
        drawer.setClosedOnTouchOutside(true);
        drawer.setIsDragFullView(true);
        // init fragments
        initFragments();
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (directOpen) {
                // mActivityAnimType is inherited, and is set to 0 when the drawer opens at once
                // and to 1 when it animates open.
                mActivityAnimType = 0;
                drawer.open();
                closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_svg));
                handleView.setBackgroundResource(R.color.ssxinmian4);
                titleView.setText(R.string.detail_title);
            } else {
                mActivityAnimType = 1;
                // The animated open is posted 300 ms later on the decor view.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer.animateOpen();
                    }
                }, 300);
                closeButton.setImageDrawable(getResources().getDrawable(R.drawable.closeicon_all));
                handleView.setBackgroundResource(R.drawable.comment_handle_bg);
            }
        }
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.backicon_all));
        // ViewPager's private mScroller is replaced by reflection, so that programmatic page
        // changes animate over a fixed 250 ms. If reflection fails, the default scroller stays and
        // nothing else changes.
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            FixedDurationScroller mScroller = new FixedDurationScroller(viewPager.getContext(),
                    new DecelerateInterpolator());
            f.set(viewPager, mScroller);
            mScroller.setDuration(250);
        } catch (Exception e) {
        }
        // Swiping is off on page 0; updateTabState turns it on while page 1 is shown.
        viewPager.setScrollable(false);
    }

    @Override
    protected void initActions() {
        // The drawer closes from animateClose, from a drag or from a touch outside, and each of
        // these finishes the activity, using the transition-aware finish on Lollipop and later.
        drawer.setOnDrawerCloseListener(new SuperSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });
        // The digger fragment becomes page 1 only here. Until then the adapter has one page, so
        // showDiggerTab does nothing.
        drawer.setOnDrawerOpenListener(new SuperSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                if (null != commentFragment) {
                    commentFragment.refresh(2);
                }
                if (pagerAdapter != null && diggerFragment != null) {
                    pagerAdapter.addFragment(diggerFragment);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        drawer.setOnDrawerScrollListener(new SuperSlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollEnded() {
            }

            @Override
            public void onScrollStarted() {
                if (!finishing) KeyboardUtils.hideKeyboard(CommentDetailActivity.this);
            }

            // With v = 1 the alpha is (int)127.5 = 127, and with v = 0.4 it is 51.
            @Override
            public void onScrolling(int i, float v) {
                // dim the background up to 50% black
                drawer.setBackgroundColor(Color.argb((int) (255 * v * 0.5f), 0, 0, 0));
            }
        });

        // keep the parent from intercepting touches until the finger moves down past the touch slop
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            private float firstY;
            private int touchSlop = ViewConfiguration.get(CommentDetailActivity.this)
                    .getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        firstY = event.getY();
                        // On touch down, the parent is asked not to intercept, so the drawer does
                        // not take the gesture that began on a button.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only a downward move larger than the slop gives the gesture back to the
                        // parent, for example 20 px against a 16 px slop; upward moves never do.
                        // Returning false lets the click still fire.
                        if (event.getY() - firstY > touchSlop) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        };

        backButton.setOnTouchListener(onTouchListener);
        closeButton.setOnTouchListener(onTouchListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back to first Page
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before animateClose, so the scroll-start callback skips its
                // keyboard hide, and the hide runs 300 ms later instead.
                finishing = true;
                drawer.animateClose();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.hideKeyboard(CommentDetailActivity.this);
                    }
                }, 300);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change recomputes the title, the visible button, the slide-back
                // setting and the drawer lock for the new page.
                updateTabState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void addDigger(CommentUser commentUser, boolean insertTop) {
        // diggerFragment is always created as a CommentDiggFragment in initFragments; the check
        // only guards the cast.
        if (diggerFragment instanceof CommentDiggFragment) {
            ((CommentDiggFragment) diggerFragment).updateDiggState(commentUser, insertTop);
        }
    }

    @Override
    protected void onResume() {
        // Bus registration lasts from onResume to onPause, so scroll events reach
        // onListViewScrollEvent only while the activity is resumed.
        super.onResume();
        BusProvider.post(new CommentStub());
        BusProvider.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // On page 1 the back action returns to page 0. On page 0 it finishes at once when
        // directOpen is set, and otherwise closes the drawer, whose close listener then finishes
        // the activity.
        if (viewPager.getCurrentItem() == 0) {
            if (directOpen) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            } else {
                drawer.animateClose();
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Page 0 shows the close button, allows slide-back and disables swiping. Page 1 shows the back
     * button, blocks slide-back and enables swiping. The title is left alone when directOpen is
     * set, because it keeps the fixed detail title.
     */
    public void updateTabState() {
        String title;
        if (viewPager.getCurrentItem() == 0) {
            title = CommentStringHelper.getCommentTitle(this, commentCount);
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            setSlideable(true);
            viewPager.setScrollable(false);
        } else {
            title = CommentStringHelper.getDiggerTitle(this, diggerCount);
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            setSlideable(false);
            viewPager.setScrollable(true);
        }

        if (titleView != null && !directOpen)
            titleView.setText(title);

        if (viewPager == null || drawer == null)
            return;
        // This is the same lock rule as in onListViewScrollEvent: the drawer stays unlocked only
        // while the current tab's list is at the top.
        if (viewPager.getCurrentItem() == 0) {
            if (commentsAtTop) {
                drawer.unlock();
            } else {
                drawer.lock();
            }
        } else if (viewPager.getCurrentItem() == 1) {
            if (diggersAtTop) {
                drawer.unlock();
            } else {
                drawer.lock();
            }
        }
    }

    @Override
    public void setCommentCount(int count) {
        commentCount = count;
        String title = CommentStringHelper.getCommentTitle(this, commentCount);
        if (titleView != null && !directOpen)
            titleView.setText(title);
    }

    @Override
    public void setDiggerCount(int count) {
        // The count is only stored; it takes effect on the next updateTabState and in the check
        // made by showDiggerTab.
        diggerCount = count;
    }

    @Override
    public void showDiggerTab() {
        // This switches to the diggers only when the digger page has been added, is not already
        // shown, and has at least one digger. The switch is logged with the comment presenter's
        // parameters.
        if (pagerAdapter != null && pagerAdapter.getCount() == 2) {
            if (viewPager != null && viewPager.getCurrentItem() != 1 && diggerCount > 0) {
                viewPager.setCurrentItem(1);
                AppLogNewUtils.onEventV3("comment_enter_diggers",
                        commentFragment.getCommentPresenter().buildLogParams());
            }
        }
    }

    /**
     * Both fragments receive the same intent extras, but only the comment fragment is added here;
     * the digger fragment is added when the drawer opens.
     */
    private void initFragments() {
        commentFragment = new CommentDetailFragment();
        diggerFragment = new CommentDiggFragment();
        commentFragment.setArguments(getIntent().getExtras());
        diggerFragment.setArguments(getIntent().getExtras());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(commentFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Subscriber
    public void onListViewScrollEvent(CommentListViewScrollEvent e) {
        // Events that arrive while the activity is not active are dropped, and they leave both
        // at-top flags unchanged.
        if (!isActive()) {
            return;
        }
        // Tab 0 updates the comments flag and tab 1 updates the diggers flag. Any other tab value
        // changes no flag but still re-applies the lock below.
        if (e.mCurrentTab == 0) {
            commentsAtTop = e.isAtTop;
        } else if (e.mCurrentTab == 1) {
            diggersAtTop = e.isAtTop;
        }
        if (viewPager == null || drawer == null)
            return;

        if (viewPager.getCurrentItem() == 0) {
            if (commentsAtTop) {
                drawer.unlock();
            } else {
                drawer.lock();
            }
        } else if (viewPager.getCurrentItem() == 1) {
            if (diggersAtTop) {
                drawer.unlock();
            } else {
                drawer.lock();
            }
        }
    }
}
