/*
 * Turns a list of Category entries into pager fragments, giving each one an argument bundle built
 * from the category's fields. Item ids and fragment tags come from the category name, so a
 * fragment stays tied to its category even if its position changes. setPrimaryItem remembers the
 * current page through a weak reference, notifies pages that implement AccountStatus and the
 * EnterTypeListener, and passes an enter-type context to the new fragment. The categories list is
 * held by reference, so getCount and every lookup read the caller's current list.
 */
package com.ss.android.wenda.homepage.adapter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.article.common.model.feed.Category;
import com.bytedance.article.common.pinterface.account.AccountStatus;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.feed.list.CategoryBrowserFragment;
import com.ss.android.article.wenda.feed.list.WendaFeedListFragment;
import com.ss.android.common.app.FragmentPagerAdapter;
import com.ss.android.common.app.UIScreenContext;
import com.ss.android.common.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private List<Category> categories;

    /**
     * Last position passed to setPrimaryItem; it only controls whether a change is logged.
     */
    int primaryPosition = -1;

    private Field curTransactionField = null;

    /**
     * A weak reference, so the adapter does not keep the previous page alive; setPrimaryItem
     * compares it by identity.
     */
    WeakReference<Object> primaryItemRef;

    /**
     * Maps each category name to an id handed out on first request. nextItemId starts at 1 because
     * answer_feed always uses 0.
     */
    private HashMap<String, Integer> itemIds = new HashMap<>();
    private int nextItemId = 1;

    private boolean onVideoTab;
    private ViewPager viewPager;
    private EnterTypeListener listener;

    private AppData appConfig;

    public CategoryPagerAdapter(FragmentManager fm,
            List<Category> categories, ViewPager viewPager, EnterTypeListener listener, boolean onVideoTab) {
        super(fm);
        this.categories = categories;
        appConfig = AppData.inst();
        this.viewPager = viewPager;
        this.listener = listener;
        this.onVideoTab = onVideoTab;

        // If the reflective lookup fails, a warning is logged and curTransactionField stays null;
        // construction still succeeds.
        try {
            curTransactionField = FragmentPagerAdapter.class.getDeclaredField("mCurTransaction");
            curTransactionField.setAccessible(true);
        } catch (Exception e) {
            Logger.w("CateAdapter", "get mCurTransaction Field exception: " + e);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getCategoryTitle(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for any articleType other than 4, or for type 5 when webUrl is empty.
        Category category = categories.get(position);
        Logger.v("CateAdapter", "getItem " + category.categoryName);

        Fragment fragment = null;

        Bundle bundle = new Bundle();
        bundle.putString("category", category.categoryName);
        bundle.putInt("category_article_type", category.articleType);
        bundle.putString("category_id", category.categoryId);
        try {
            // A missing or non-numeric concernId throws NumberFormatException, which is swallowed,
            // so the bundle simply has no concern_id.
            bundle.putLong("concern_id", Long.valueOf(category.concernId));
        } catch (NumberFormatException e) {
        }

        if (onVideoTab) {
            bundle.putBoolean("on_video_tab", true);
        }

        if (category.articleType == 4) {
            if (TextUtils.equals(category.categoryName, "answer_hottalk")) {
                fragment = new com.ss.android.wenda.hottalk.list.HotTalkListFragment();
            } else {
                fragment = new WendaFeedListFragment();
            }
        }

        if (category.articleType == 5 && !StringUtils.isEmpty(category.webUrl)) {
            // 1 when night mode is not toggled, 0 when it is.
            int daynight = 0;
            if (!appConfig.isNightModeToggled()) {
                daynight = 1;
            }

            String url = category.webUrl;

            StringBuilder builder = new StringBuilder(url);
            // Example: "/page?a=1" becomes "/page?a=1&tt_daymode=1" and "/page" becomes
            // "/page?tt_daymode=1". A '?' at index 0 does not count, so '?' is appended again.
            if (url != null && url.indexOf('?') > 0) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            builder.append("tt_daymode=").append(daynight);
            boolean supportJs = category.isSupportJs();
            // These two category names always get JS support, whatever isSupportJs returns.
            if ("worldcup_subject".equals(category.categoryName)) {
                supportJs = true;
            }
            if ("answer_video".equals(category.categoryName)) {
                supportJs = true;
            }

            bundle.putBoolean("support_js", supportJs);
            bundle.putString("bundle_url", builder.toString());
            bundle.putBoolean("enable_pull_refresh", true);

            // MIUI且系统版本不高于4.1时关闭硬件加速
            if (ToolUtils.isMiui() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                bundle.putBoolean("bundle_no_hw_acceleration", true);
            } else {
                bundle.putBoolean("bundle_no_hw_acceleration", false);
            }

            // 不支持JS时使用日夜间设置
            bundle.putBoolean("bundle_use_day_night", !supportJs);
            fragment = new CategoryBrowserFragment();
        }

        // A null fragment is returned without arguments.
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class handles the page, the fragment is also removed in the pending
        // transaction when one is open; any exception is only logged.
        super.destroyItem(container, position, object);
        if (object instanceof Fragment) {
            try {
                Fragment fragment = (Fragment)object;
                if (mCurTransaction != null) {
                    mCurTransaction.remove(fragment);
                }
            } catch (Exception e){
                Logger.w("CateAdapter", "destroyItem remove fragment exception: " + e);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // A page implementing AccountStatus keeps the index of the category whose name equals its
        // token; for example, token "answer_feed" at index 0 gives 0. All other cases return -2.
        if (object instanceof AccountStatus) {
            String userCategoryToken = ((AccountStatus) object).getToken();
            if (!StringUtils.isEmpty(userCategoryToken)) {
                int position = 0;
                for (Category category : categories) {
                    if (userCategoryToken.equals(category.categoryName)) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return -2;
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position is returned as its own id.
        if (position < 0 || position >= categories.size()) {
            return position;
        }
        Category category = categories.get(position);
        // Example: the first request for "a" gives 1 and the next new name gives 2; asking for "a"
        // again returns 1, whatever its position now.
        if ("answer_feed".equals(category.categoryName)) {
            return 0;
        } else {
            Integer id = itemIds.get(category.categoryName);
            int itemId = id != null ? id.intValue() : nextItemId;
            if (id == null) {
                itemIds.put(category.categoryName, itemId);
                nextItemId++;
            }
            return itemId;
        }
    }

    @Override
    protected String makeFragmentTag(int position) {
        // In-range tags are "cate_" plus the category name, matching the name-based item ids;
        // out-of-range positions use the base tag.
        if (position < 0 || position >= categories.size()) {
            return super.makeFragmentTag(position);
        } else{
            return "cate_" + categories.get(position).categoryName;
        }
    }

    public Fragment findFragment(int position) {
        // Builds the name from the pager id and position through makeFragmentName. The result is
        // null when the manager holds no fragment under that name.
        String tag = makeFragmentName(viewPager.getId(), position);
        return mFragmentManager.findFragmentByTag(tag);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Logs only when the position changes, while the state below is updated on every call.
        if (primaryPosition != position) {
            Logger.v("CateAdapter", "setPrimaryItem " + position);
        }
        primaryPosition = position;
        Object pre = null;
        // When the page object differs from the remembered one, or the remembered one was
        // collected, the old page gets setType(2), the listener hears the position, and the new
        // page gets setStatus(2). Repeated calls with the same object skip all of this.
        if (object != null) {
            if(primaryItemRef != null) {
                pre = primaryItemRef.get();
            }
            if (pre != object) { // pre被GC或者pre已更换
                if (pre instanceof AccountStatus) { // pre实现AccountStatus接口
                    ((AccountStatus)pre).setType(2);
                }
            }
            if ( pre != object) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
                primaryItemRef = new WeakReference<Object>(object);
                if (object instanceof AccountStatus) { // 通知新的当前页面
                    ((AccountStatus)object).setStatus(2);
                }
            }
        } else {
            primaryItemRef = null;
        }
        Fragment fragment = (Fragment)object;
        // Compared with mCurrentPrimaryItem before super updates it, so the enter context is set
        // only when the primary fragment actually changes. Type 1 maps to "click", 2 to "flip",
        // and 0 or any other value gives an empty map.
        if (fragment != mCurrentPrimaryItem && fragment != null && fragment instanceof UIScreenContext) {
            Map<String, String> enterType = new HashMap<>();
            if (listener != null) {
                int type = listener.getEnterType();
                if (type == 1) {
                    enterType.put("enter_type", "click");
                } else if (type == 0) {
                    enterType.clear();
                } else if (type == 2) {
                    enterType.put("enter_type", "flip");
                }
                ((UIScreenContext) fragment).setEnterContext(enterType);
            }
        }
        // Called last, so the comparison above still sees the previous primary item.
        super.setPrimaryItem(container, position, object);
    }

    public String getCategoryTitle(int position) {
        // An out-of-range position gives an empty title instead of throwing.
        if (position < 0 || position >= categories.size()) {
            return "";
        }
        return categories.get(position).getTitle();
    }

    /**
     * onPageSelected is called when the primary page object changes. getEnterType supplies the
     * code that setPrimaryItem maps to an enter_type value.
     */
    public interface EnterTypeListener{
        void onPageSelected(int pos);
        int getEnterType();
    }
}
