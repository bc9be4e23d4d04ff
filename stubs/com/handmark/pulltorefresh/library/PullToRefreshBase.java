// Stand-in for the handmark pull-to-refresh library: a view that refreshes its content when pulled past its header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Wraps a refreshable view between a header and a footer loading layout kept out of sight.
 * When the view is at its start (or end) a drag pulls the header (footer) in; released past the
 * layout's content size it refreshes and calls the listener, otherwise it springs back.
 * onRefreshComplete hides the layout again. The mode says which ends may be pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    static final float FRICTION = 2.0f;
    static final int SMOOTH_SCROLL_DURATION_MS = 200;
    static final int SMOOTH_SCROLL_LONG_DURATION_MS = 325;
    private static final String STATE_STATE = "ptr_state";
    private static final String STATE_MODE = "ptr_mode";
    private static final String STATE_CURRENT_MODE = "ptr_current_mode";
    private static final String STATE_SCROLLING_REFRESHING_ENABLED = "ptr_disable_scrolling";
    private static final String STATE_SHOW_REFRESHING_VIEW = "ptr_show_refreshing_view";
    private static final String STATE_SUPER = "ptr_super";

    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

        private final int mIntValue;

        Mode(int value) {
            mIntValue = value;
        }

        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.mIntValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum AnimationStyle {
        ROTATE, FLIP;

        static AnimationStyle mapIntToValue(int value) {
            return value == 1 ? FLIP : ROTATE;
        }

        public LoadingLayout createLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
            // Both styles give a plain LoadingLayout in this stub, unlike the library, where
            // ROTATE makes a RotateLoadingLayout and FLIP a FlipLoadingLayout, so the two styles
            // look the same here.
            return new LoadingLayout(context, mode, scrollDirection, attrs);
        }
    }

    /**
     * Makes the loading layouts of every pull-to-refresh view.
     */
    public interface a_2 {
        LoadingLayout createLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private static a_2 sLoadingLayoutFactory;

    public static void setAnimationStyle(a_2 factory) {
        sLoadingLayoutFactory = factory;
    }

    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private boolean mIsBeingDragged;
    private State mState = State.RESET;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode;
    protected T mRefreshableView;
    /**
     * No setter turns this off in this stub, only onRestoreInstanceState; the library also offers
     * setShowViewWhileRefreshing.
     */
    private boolean mShowViewWhileRefreshing = true;
    private boolean mScrollingWhileRefreshingEnabled;
    /**
     * Always on in this stub, which has no setFilterTouchEvents as the library does.
     */
    private boolean mFilterTouchEvents = true;
    private boolean mOverScrollEnabled = true;
    private final Interpolator mScrollInterpolator = new DecelerateInterpolator();
    private AnimationStyle mLoadingAnimationStyle = AnimationStyle.ROTATE;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        mMode = mode;
        mLoadingAnimationStyle = animStyle;
        init(context, null);
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    /**
     * Shows the refreshing layout and calls the refresh listener.
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, true);
        }
    }

    /**
     * Shows the refreshing layout without calling the refresh listener.
     */
    public final void setRefreshingWithoutListener() {
        if (!isRefreshing()) {
            mState = State.MANUAL_REFRESHING;
            notifyPullEvent();
            showRefreshingLayout(false);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * Scrolls the refreshable view's content by offset pixels, so the content stays in place when
     * a view above it in the list goes away.
     */
    public void pullOffset(int offset) {
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            mRefreshableView.scrollBy(0, offset);
        } else {
            mRefreshableView.scrollBy(offset, 0);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = obtainPtrAttributes(context, attrs);
        if (a != null) {
            int modeIndex = styleableIndex(context, "PullToRefresh_ptrMode");
            if (modeIndex >= 0 && a.hasValue(modeIndex)) {
                mMode = Mode.mapIntToValue(a.getInteger(modeIndex, 0));
            }
            int styleIndex = styleableIndex(context, "PullToRefresh_ptrAnimationStyle");
            if (styleIndex >= 0 && a.hasValue(styleIndex)) {
                mLoadingAnimationStyle = AnimationStyle.mapIntToValue(a.getInteger(styleIndex, 0));
            }
        }

        mRefreshableView = createRefreshableView(context, attrs);
        // The refreshable view is added directly here, unlike the library, which wraps it in a
        // FrameLayout and sizes that wrapper in onSizeChanged.
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        mLoadingLayoutProxy.addLayout(mHeaderLayout);
        mLoadingLayoutProxy.addLayout(mFooterLayout);

        if (a != null) {
            handleStyledAttributes(a);
            a.recycle();
        }
        updateUIForMode();
    }

    /**
     * The app's PullToRefresh attributes of this view, or null when the app declares none.
     */
    private static TypedArray obtainPtrAttributes(Context context, AttributeSet attrs) {
        try {
            // This stub looks up the app's R.styleable by reflection and keeps the defaults when
            // it is absent, where the library reads its own R.styleable.PullToRefresh.
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            int[] ids = (int[]) styleable.getField("PullToRefresh").get(null);
            return context.obtainStyledAttributes(attrs, ids);
        } catch (Exception e) {
            return null;
        }
    }

    private static int styleableIndex(Context context, String name) {
        try {
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            return styleable.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the scrolling-while-refreshing and overscroll attributes; subclasses read more.
     */
    protected void handleStyledAttributes(TypedArray a) {
        int overScrollIndex = styleableIndex(getContext(), "PullToRefresh_ptrOverScroll");
        if (overScrollIndex >= 0) {
            mOverScrollEnabled = a.getBoolean(overScrollIndex, true);
        }
        int scrollingIndex = styleableIndex(getContext(), "PullToRefresh_ptrScrollingWhileRefreshingEnabled");
        if (scrollingIndex >= 0) {
            mScrollingWhileRefreshingEnabled = a.getBoolean(scrollingIndex, false);
        }
    }

    private LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        LoadingLayout layout = sLoadingLayoutFactory != null
                ? sLoadingLayoutFactory.createLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs)
                : mLoadingAnimationStyle.createLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
        layout.setVisibility(View.INVISIBLE);
        return layout;
    }

    private LayoutParams loadingLayoutParams() {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL
                ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void updateUIForMode() {
        if (this == mHeaderLayout.getParent()) {
            removeView(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            super.addView(mHeaderLayout, 0, loadingLayoutParams());
        }
        if (this == mFooterLayout.getParent()) {
            removeView(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, loadingLayoutParams());
        }
        refreshLoadingViewsSize();
        mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
    }

    /**
     * Pads the header and footer out of sight, one content size beyond each end.
     */
    private void refreshLoadingViewsSize() {
        int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        int headerOffset = 0;
        int footerOffset = 0;
        if (mMode.showHeaderLoadingLayout()) {
            if (vertical) {
                mHeaderLayout.setHeight(maximumPullScroll);
            } else {
                mHeaderLayout.setWidth(maximumPullScroll);
            }
            headerOffset = -maximumPullScroll;
        }
        if (mMode.showFooterLoadingLayout()) {
            if (vertical) {
                mFooterLayout.setHeight(maximumPullScroll);
            } else {
                mFooterLayout.setWidth(maximumPullScroll);
            }
            footerOffset = -maximumPullScroll;
        }
        if (vertical) {
            pTop = headerOffset;
            pBottom = footerOffset;
        } else {
            pLeft = headerOffset;
            pRight = footerOffset;
        }
        setPadding(pLeft, pTop, pRight, pBottom);
    }

    private int getMaximumPullScroll() {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL
                ? Math.round(getWidth() / FRICTION) : Math.round(getHeight() / FRICTION);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        ViewGroup.LayoutParams lp = mRefreshableView.getLayoutParams();
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            lp.height = h;
        } else {
            lp.width = w;
        }
        forceLayout();
        // This stub measures at once with the new size, where the library posts a requestLayout to
        // run after the current layout pass.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    float y = event.getY();
                    float x = event.getX();
                    float diff;
                    float oppositeDiff;
                    if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
                        diff = x - mLastMotionX;
                        oppositeDiff = y - mLastMotionY;
                    } else {
                        diff = y - mLastMotionY;
                        oppositeDiff = x - mLastMotionX;
                    }
                    float absDiff = Math.abs(diff);
                    if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_START;
                            }
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_END;
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        float initialMotionValue;
        float lastMotionValue;
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            initialMotionValue = mInitialMotionX;
            lastMotionValue = mLastMotionX;
        } else {
            initialMotionValue = mInitialMotionY;
            lastMotionValue = mLastMotionY;
        }
        int newScrollValue;
        int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = mFooterLayout.getContentSize();
        } else {
            newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = mHeaderLayout.getContentSize();
        }
        setHeaderScroll(newScrollValue);
        if (newScrollValue != 0 && !isRefreshing()) {
            // A zero content size gives a scale of 0 here; the library divides by it without this
            // check.
            float scale = itemDimension > 0 ? Math.abs(newScrollValue) / (float) itemDimension : 0f;
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mFooterLayout.onPull(scale);
            } else {
                mHeaderLayout.onPull(scale);
            }
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    protected final void setHeaderScroll(int value) {
        int maximumPullScroll = getMaximumPullScroll();
        value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
        if (value < 0) {
            mHeaderLayout.setVisibility(View.VISIBLE);
        } else if (value > 0) {
            mFooterLayout.setVisibility(View.VISIBLE);
        } else {
            mHeaderLayout.setVisibility(View.INVISIBLE);
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    final void setState(State state, boolean... params) {
        mState = state;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                (mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                (mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                // A call without params counts as doScroll false here, where the library reads
                // params[0] and throws when it is missing.
                onRefreshing(params.length > 0 && params[0]);
                break;
            default:
                break;
        }
        notifyPullEvent();
    }

    private void notifyPullEvent() {
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    private void onRefreshing(boolean doScroll) {
        // With doScroll false this stub still scrolls the refreshing layout into view (while
        // mShowViewWhileRefreshing is on) and then calls the listener; the library calls the
        // listener without scrolling. With doScroll true and mShowViewWhileRefreshing off, this
        // stub calls the listener at once, where the library only scrolls back to 0 and calls no
        // listener.
        showRefreshingLayout(doScroll);
        if (doScroll && mShowViewWhileRefreshing) {
            smoothScrollTo(refreshingScroll(), new Runnable() {
                @Override
                public void run() {
                    callRefreshListener();
                }
            });
        } else {
            callRefreshListener();
        }
    }

    private int refreshingScroll() {
        return mCurrentMode == Mode.PULL_FROM_END || mCurrentMode == Mode.MANUAL_REFRESH_ONLY
                ? mFooterLayout.getContentSize() : -mHeaderLayout.getContentSize();
    }

    private void showRefreshingLayout(boolean scrolled) {
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (!scrolled && mShowViewWhileRefreshing) {
            smoothScrollTo(refreshingScroll());
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void onReset() {
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, null);
    }

    private void smoothScrollTo(int newScrollValue, Runnable onFinished) {
        if (mCurrentSmoothScrollRunnable != null) {
            mCurrentSmoothScrollRunnable.stop();
        }
        int oldScrollValue = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
        if (oldScrollValue != newScrollValue) {
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue,
                    SMOOTH_SCROLL_DURATION_MS, onFinished);
            post(mCurrentSmoothScrollRunnable);
        } else if (onFinished != null) {
            // When the view already sits at newScrollValue this stub runs onFinished at once; the
            // library starts no scroll and does not call its listener, so a refresh begun in place
            // calls no refresh listener there.
            onFinished.run();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        View refreshableView = getRefreshableView();
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setMode(Mode.mapIntToValue(bundle.getInt(STATE_MODE, 0)));
            mCurrentMode = Mode.mapIntToValue(bundle.getInt(STATE_CURRENT_MODE, 0));
            mScrollingWhileRefreshingEnabled = bundle.getBoolean(STATE_SCROLLING_REFRESHING_ENABLED, false);
            mShowViewWhileRefreshing = bundle.getBoolean(STATE_SHOW_REFRESHING_VIEW, true);
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            State viewState = State.values()[bundle.getInt(STATE_STATE, 0)];
            if (viewState == State.REFRESHING || viewState == State.MANUAL_REFRESHING) {
                setState(viewState, true);
            }
            onPtrRestoreInstanceState(bundle);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        onPtrSaveInstanceState(bundle);
        bundle.putInt(STATE_STATE, mState.ordinal());
        bundle.putInt(STATE_MODE, mMode.mIntValue);
        bundle.putInt(STATE_CURRENT_MODE, mCurrentMode.mIntValue);
        bundle.putBoolean(STATE_SCROLLING_REFRESHING_ENABLED, mScrollingWhileRefreshingEnabled);
        bundle.putBoolean(STATE_SHOW_REFRESHING_VIEW, mShowViewWhileRefreshing);
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    final class SmoothScrollRunnable implements Runnable {
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private final Runnable mListener;
        private boolean mContinueRunning = true;
        private long mStartTime = -1;

        SmoothScrollRunnable(int fromY, int toY, long duration, Runnable listener) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
            mListener = listener;
        }

        @Override
        public void run() {
            int currentY;
            // The first run here also scrolls, to the start value since no time has passed; the
            // library's first run only records the start time.
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            }
            long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
            int deltaY = Math.round((mScrollFromY - mScrollToY)
                    * mScrollInterpolator.getInterpolation(normalizedTime / 1000f));
            currentY = mScrollFromY - deltaY;
            setHeaderScroll(currentY);
            if (mContinueRunning && mScrollToY != currentY) {
                postOnAnimation(this);
            } else if (mContinueRunning && mListener != null) {
                mListener.run();
            }
        }

        void stop() {
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }
}
