/*
 * Lets a user page through every cached splash ad that has an image, without timers or event
 * logging. onCreate keeps only non-null ads with mImageInfo and finishes if none remain; otherwise
 * it attaches PreviewPagerAdapter, which builds one page per ad from an AdItemHolder. Clicks on a
 * page's image or click button go through listener classes to onAdClicked. That method tries the
 * ad's deep link, web page, installed app or download in turn, and the preview stays open. The
 * skip view has its own click listener.
 */
package com.ss.android.article.base.feature.splash;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.article.common.utils.UrlUtils;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.ad.splash.AdDataModel;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.article.wenda.R;
import com.ss.android.common.app.permission.PermissionManager;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.image.AsyncImageView;
import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdActionUtils;
import com.ss.android.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash ad preview activity
 */
public class SplashAdPreviewActivity extends SlideBackActivity {

    private TextView skipView;
    private SSViewPager viewPager;

    private SplashAdManager adManager;
    /**
     * Filled in onCreate before the adapter is created; it holds only non-null ads that have image
     * info.
     */
    private List<AdDataModel> adList;

    /**
     * Page index passed to setCurrentItem in onCreate.
     */
    int startIndex;
    private PreviewPagerAdapter pagerAdapter;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.splash_ad_preview_activity);
        skipView = (TextView) findViewById(R.id.skip);
        viewPager = (SSViewPager) findViewById(R.id.view_pager);

        adManager = SplashAdManager.getInstance(this);
        List<AdDataModel> adDataList = adManager.getSplashAdList();
        // A missing or empty ad list ends the preview before any layout work.
        if (adDataList == null || adDataList.isEmpty()) {
            finish();
            return;
        }
        adList = new ArrayList<AdDataModel>();
        // Ads without mImageInfo are dropped, because each page binds that image.
        for (AdDataModel adDataModel : adDataList) {
            if (adDataModel != null && adDataModel.mImageInfo != null) {
                adList.add(adDataModel);
            }
        }
        // If filtering removed every ad, the preview finishes instead of showing an empty pager.
        if (adList.isEmpty()) {
            finish();
            return;
        }

        resources = getResources();
        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(startIndex);
        skipView.setOnClickListener(new PreviewSkipClickListener(this));
    }

    /**
     * A field initializer runs before onCreate, so this listener already exists when onCreate
     * passes it to the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new PreviewPageChangeListener(this);

    /**
     * Used as the page key object: instantiateItem returns it, and isViewFromObject and
     * destroyItem read its itemView.
     */
    class AdItemHolder {
        View itemView;
        ImageView bannerView;
        AsyncImageView imageView;
        View clickView;

        AdItemHolder(View view) {
            itemView = view;
            bannerView = (ImageView)view.findViewById(R.id.splash_ad_banner_view);
            imageView = (AsyncImageView)view.findViewById(R.id.splash_ad_image_view);
            clickView = view.findViewById(R.id.splash_ad_click);
        }
    }

    public class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adList == null ? 0 : adList.size();
        }

        /**
         * Inflates and binds one ad page. Only a fully bound page is added to the container; on an
         * empty list or a null ad, the holder is returned without adding its view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = ViewUtils.inflate(container, R.layout.splash_ad_preview_item);
            AdItemHolder holder = new AdItemHolder(view);
            if (adList == null || adList.size() <= 0) {
                return holder;
            }
            AdDataModel adDataModel = adList.get(position);
            if (adDataModel == null) {
                return holder;
            }
            // Resource flags for how the banner is scaled and sized in landscape.
            boolean fitXYinLand = resources.getBoolean(R.bool.splash_fit_xy);
            boolean fullScreenInLand = resources.getBoolean(R.bool.splash_full_screen);

            final boolean hasBannerImage = holder.bannerView != null && adDataModel.hasBannerImage();
            // In fit-XY mode the banner is stretched to the manager's maximum banner height, then
            // left INVISIBLE below so it keeps its space without being drawn.
            if (hasBannerImage && fitXYinLand) {
                // Set max height
                ViewGroup.LayoutParams params = holder.bannerView.getLayoutParams();
                params.height = adManager.getBannerMaxHeight(fullScreenInLand);
                holder.bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.bannerView.setLayoutParams(params);
            }
            // Without a banner image the view is GONE; in fit-XY mode it is INVISIBLE; otherwise
            // it is VISIBLE.
            holder.bannerView.setVisibility(hasBannerImage ? (fitXYinLand ? View.INVISIBLE : View.VISIBLE) : View.GONE);
            holder.imageView.setOnClickListener(new PreviewImageClickListener(this, adDataModel));
            holder.clickView.setOnClickListener(new PreviewAdClickListener(this, adDataModel));
            // The click button shows for any mClickBtnStyle above 0.
            holder.clickView.setVisibility(adDataModel.mClickBtnStyle <= 0 ? View.GONE : View.VISIBLE);
            ImageUtils.bindImage(holder.imageView, adDataModel.mImageInfo);
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((AdItemHolder) object).itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((AdItemHolder) object).itemView);
        }

    }

    /**
     * Same action order as the live splash, without logging or finishing. A working deep link ends
     * handling, and if it throws, mActionType decides. Type 2 opens the browser without requesting
     * a result; type 1 launches the installed app or asks for storage permission when a download
     * URL exists.
     */
    final void onAdClicked(AdDataModel mAdDataModel, final boolean areaAd) {
        if (mAdDataModel == null) {
            return;
        }

        if (!StringUtils.isEmpty(mAdDataModel.mOpenUrl)) {
            try {
                AdActionUtils.openAdUrl(this, mAdDataModel.mOpenUrl, null,
                        mAdDataModel.mLogExtra, mAdDataModel.mId);
                return;
            } catch (Exception e) {
                // ignore
            }
        }
        if (2 == mAdDataModel.mActionType) {
            String uri = mAdDataModel.mWebUrl;
            if (!UrlUtils.isValidUrl(uri)) {
                return;
            }
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.setData(Uri.parse(uri));
            if (!StringUtils.isEmpty(mAdDataModel.mWebTitle)) {
                intent.putExtra("title", mAdDataModel.mWebTitle);
            }
            intent.putExtra("orientation", mAdDataModel.mOrientation);
            startActivity(intent);
        } else if (1 == mAdDataModel.mActionType) {
            if (!StringUtils.isEmpty(mAdDataModel.mPackageName)
                    && ToolUtils.isInstalledApp(this, mAdDataModel.mPackageName)) {
                try {
                    Intent intent = ToolUtils.getLaunchIntent(this, mAdDataModel.mPackageName);
                    // A null launch intent is skipped, but handling still ends here without
                    // falling back to download.
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return;
                } catch (Exception e) {
                    // ignore
                }
            }
            // Without a download URL the click does nothing more.
            if (!StringUtils.isEmpty(mAdDataModel.mDownloadUrl)) {
                PermissionManager.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new PreviewDownloadPermissionCallback(this, mAdDataModel));
            }
        }
    }

}
