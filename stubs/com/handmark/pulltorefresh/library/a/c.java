// Stand-in for the handmark pull-to-refresh library (the maker's fork): a loading header whose views come from a layout the subclass names.
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * The layout a(orientation) is inflated in place of the built-in views. Views are looked up by
 * the library's id names: fl_inner (the part whose size is the content size),
 * pull_to_refresh_image (d), pull_to_refresh_progress (f_3), pull_to_refresh_text (g),
 * pull_to_refresh_sub_text (h) and pull_to_refresh_extra (i); subclasses keep their own ad icon in
 * c_3. Bit 0 of l, set here as there is no pull ad, means the ad icon takes no part in the layout.
 * The refreshing states given to a(int) are 0 reset, 1 pull, 2 release and 3 refreshing.
 */
public abstract class c extends LoadingLayout {
    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_RELEASE = "松开刷新";
    private static final String LABEL_REFRESHING = "正在刷新";

    protected View d;
    protected View f_3;
    protected TextView g;
    protected TextView h;
    protected View i;
    protected ImageView c_3;
    protected int l = 1;
    private View mInner;

    public c(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
             TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        removeAllViews();
        LayoutInflater.from(context).inflate(a(scrollDirection), this);
        mInner = find("fl_inner");
        d = find("pull_to_refresh_image");
        f_3 = find("pull_to_refresh_progress");
        View text = find("pull_to_refresh_text");
        g = text instanceof TextView ? (TextView) text : null;
        View subText = find("pull_to_refresh_sub_text");
        h = subText instanceof TextView ? (TextView) subText : null;
        i = find("pull_to_refresh_extra");
        int drawableResId = getDefaultDrawableResId();
        if (drawableResId != 0) {
            setLoadingDrawable(context.getResources().getDrawable(drawableResId));
        }
        g();
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id != 0 ? findViewById(id) : null;
    }

    protected abstract int getDefaultDrawableResId();

    /**
     * The layout resource of the header for a scroll direction.
     */
    protected abstract int a(PullToRefreshBase.Orientation scrollDirection);

    /**
     * The user started to pull.
     */
    protected abstract void a();

    /**
     * scaleOfLayout: the pulled distance over the content size.
     */
    protected abstract void a(float scaleOfLayout);

    protected abstract void a(Drawable imageDrawable);

    /**
     * Refreshing started.
     */
    protected abstract void b();

    /**
     * Pulled far enough: releasing refreshes.
     */
    protected abstract void c();

    /**
     * Back to rest.
     */
    protected abstract void d();

    /**
     * Whether the text views show the pull, release and refreshing labels.
     */
    protected boolean m() {
        return true;
    }

    public void setLoadingDrawable(Drawable imageDrawable) {
        if (d instanceof ImageView) {
            ((ImageView) d).setImageDrawable(imageDrawable);
        }
        a(imageDrawable);
    }

    @Override
    public int getContentSize() {
        if (mInner == null) {
            return super.getContentSize();
        }
        return mScrollDirection == PullToRefreshBase.Orientation.VERTICAL ? mInner.getHeight() : mInner.getWidth();
    }

    @Override
    public void onPull(float scaleOfLayout) {
        a(scaleOfLayout);
    }

    @Override
    public void pullToRefresh() {
        a(1);
        a();
    }

    @Override
    public void releaseToRefresh() {
        a(2);
        c();
    }

    @Override
    public void refreshing() {
        a(3);
        b();
    }

    @Override
    public void reset() {
        if (mInner == null) {
            // Still inside the base constructor, before this header's views exist.
            return;
        }
        g();
        d();
    }

    /**
     * Puts every view back to its resting look.
     */
    public void g() {
        setVisible(d, true);
        setVisible(f_3, false);
        setVisible(g, true);
        a(0);
    }

    /**
     * Shows the label and the progress of a refreshing state.
     */
    public void a(int refreshingState) {
        setVisible(f_3, refreshingState == 3);
        if (g != null && m()) {
            g.setText(refreshingState == 3 ? LABEL_REFRESHING : refreshingState == 2 ? LABEL_RELEASE : LABEL_PULL);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
