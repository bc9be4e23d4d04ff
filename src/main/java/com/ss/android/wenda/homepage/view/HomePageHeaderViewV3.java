/*
 * Header bar holding the category tab strip, a search button and an ask button. onFinishInflate
 * looks up the children, so getTabLayout and bindClickListeners only work after inflation.
 * bindClickListeners sets each button's icon and a throttled click handler that opens a route and
 * logs the click. getHeaderHeight gives the measured height, or a dimension resource before
 * layout.
 */
package com.ss.android.wenda.homepage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.util.JsonBuilder;
import com.ss.android.tablayout.SlidingTabLayout;
import com.ss.android.wenda.R;
import com.ss.android.wenda.homepage.HomepageLogger;

public class HomePageHeaderViewV3 extends LinearLayout {
    private SlidingTabLayout tabLayout;
    private ImageView searchButton;
    private TextView askButton;

    public HomePageHeaderViewV3(Context context) {
        super(context);
    }

    public HomePageHeaderViewV3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageHeaderViewV3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run after inflation, so the fields stay null until then.
        tabLayout = (SlidingTabLayout) findViewById(R.id.category_strip);
        searchButton = (ImageView) findViewById(R.id.top_search_btn);
        askButton = (TextView) findViewById(R.id.top_ask_btn);
    }

    public void bindClickListeners() {
        searchButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_icon_search));
        // The throttled listener helps keep rapid repeated taps from opening the screen several
        // times.
        searchButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                openSearch();
            }
        });
        askButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getContext(), R.drawable.followicon_all), null, null, null);
        askButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Opens the question posting route first, then logs the ask click.
                SmartRouter.buildRoute(getContext(), "//question_post").open();
                HomepageLogger.logAskClick(null);
            }
        });
    }

    public void openSearch() {
        JsonBuilder builder = new JsonBuilder();
        // The search screen receives enter_from set to feed, as a JSON string parameter.
        builder.put("enter_from", "feed");
        SmartRouter.buildRoute(getContext(), "//search").withParam("uri_host", "search")
                .withParam("",
                        builder.getJson().toString())
                .open();
        HomepageLogger.logFeedSearchClick(null);
    }

    public SlidingTabLayout getTabLayout() {
        return tabLayout;
    }

    public int getHeaderHeight() {
        // The height is 0 before the first layout pass, so the top_category_height dimension is
        // used instead.
        int height = getHeight();
        return height == 0 ? getResources().getDimensionPixelOffset(R.dimen.top_category_height) : height;
    }
}
