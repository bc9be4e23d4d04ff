/*
 * Builds a horizontally scrolling row of third-party login icons and centers it in a given
 * RelativeLayout. Which icons appear depends on the two boolean arguments, three static flags, and
 * a platform-binding list read from AccountService's config. For several icons an empty list means
 * "show by default"; for others it means "hide". Every click goes through one listener that maps
 * the view id to a platform key. The caller's icon lists are filled so that buildSlideAnimatorSet
 * can animate the same views later.
 */
package com.ss.android.account.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.ss.android.account.R;
import com.ss.android.account.v2.AccountService;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.common.util.ToolUtils;

import im.quar.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SocialLoginHelper {
    
    /**
     * These static flags are shared across the process and read only when addLoginIcons runs, so
     * set them before building the row.
     */
    private static boolean flymeEnabled = false;

    private static boolean huaweiEnabled = false;
    
    private static boolean xiaomiEnabled = false;
    
    public static void setFlymeEnabled(boolean flymeEnabled) {
        SocialLoginHelper.flymeEnabled = flymeEnabled;
    }
    
    public static void setHuaweiEnabled(boolean huaweiEnabled) {
        SocialLoginHelper.huaweiEnabled = huaweiEnabled;
    }
    
    public static void setXiaomiEnabled(boolean xiaomiEnabled) {
        SocialLoginHelper.xiaomiEnabled = xiaomiEnabled;
    }
    
    /**
     * Adds each shown icon to slidingIconList and returns its first element. That list therefore
     * has to be non-empty once the icons are added, or get(0) throws IndexOutOfBoundsException.
     */
    public static View addLoginIcons(final Context activity, RelativeLayout actionBarLayout, boolean enableMobileLogin, boolean enableTTReg, List<ImageView> slidingIconList, List<ImageView> fadingIconList, final PlatformClickListener listener) {
        LinearLayout iconLayout = new LinearLayout(activity);
        iconLayout.setGravity(Gravity.CENTER);
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        int width = activity.getResources().getDimensionPixelSize(R.dimen.account_third_party_login_icon_size);
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.account_third_party_icon_margin);
        // Icon size and margin are read from dimension resources and then scaled by AutoUtils for
        // the current screen.
        int scaledWidth = AutoUtils.scaleValue(width);
        int scaledMargin = AutoUtils.scaleValue(margin);

        // One listener serves every social icon. The first two icons (TT and phone) never get this
        // listener here.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id not matched below is reported to the listener as the empty string.
                String platform = "";
                int i = v.getId();
                if (i == R.id.img_weixin) {
                    platform = "weixin";

                } else if (i == R.id.img_qq) {
                    platform = "qzone_sns";

                } else if (i == R.id.img_sina_weibo) {
                    platform = "sina_weibo";

                } else if (i == R.id.img_tencent_weibo) {
                    platform = "qq_weibo";

                } else if (i == R.id.img_renren) {
                    platform = "renren_sns";
                } else if (i == R.id.img_business_flyme) {
                    platform = "flyme";
                } else if (i == R.id.img_business_huawei) {
                    platform = "huawei"; 
                } else if (i == R.id.img_telecom) {
                    platform = "telecom";
                } else if (i == R.id.img_xiaomi) {
                    platform = "xiaomi";
                }

                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }
        };

        // The binding list is read once, and every visibility check below uses this copy.
        List<String> platforms = getPlatformList();

        List<ImageView> iconList = new ArrayList<ImageView>();
        // The TT and phone icons, when enabled, come first with no left margin and ignore the
        // binding list.
        if (enableTTReg) {
            ImageView imgTTReg = new AlphaImageView(activity);
            imgTTReg.setId(R.id.img_ttsdk);
            imgTTReg.setImageResource(R.drawable.toutiao_sdk_button);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);

            iconLayout.addView(imgTTReg, lp);
            slidingIconList.add(imgTTReg);
            iconList.add(imgTTReg);
        }

        if (enableMobileLogin) {
            ImageView imgPhone = new AlphaImageView(activity);
            imgPhone.setId(R.id.img_mobile);
            imgPhone.setImageResource(R.drawable.phone_sdk_button);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);

            iconLayout.addView(imgPhone, lp);
            slidingIconList.add(imgPhone);
            iconList.add(imgPhone);
        }


        // Default-on: shown when the binding list is empty or names this key. It gets a left
        // margin only if an icon already precedes it.
        if (platforms.isEmpty() || platforms.contains("weixin")) {
            ImageView imgWeixin = new AlphaImageView(activity);
            imgWeixin.setId(R.id.img_weixin);
            imgWeixin.setImageResource(R.drawable.wechat_sdk_button);
            imgWeixin.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);

            if(!CollectionUtils.isEmpty(iconList)) {
                lp.leftMargin = scaledMargin;
            }
            iconLayout.addView(imgWeixin, lp);
            // If the app is not installed, the icon stays in the layout but is GONE and is not
            // added to slidingIconList, so it takes no space and is not animated.
            if (isWeixinInstalled(activity)) {
                slidingIconList.add(imgWeixin);
                iconList.add(imgWeixin);
            } else {
                imgWeixin.setVisibility(View.GONE);
            }
            iconList.add(imgWeixin);
        }

        // Default-off: shown only when the binding list explicitly names this key. The same rule
        // applies to the keys checked at 711, 724 and 737.
        if (!platforms.isEmpty() && platforms.contains("qzone_sns")) {
            ImageView imgQq = new AlphaImageView(activity);
            imgQq.setId(R.id.img_qq);
            imgQq.setImageResource(R.drawable.qq_sdk_button);
            imgQq.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            // Always indented, on the assumption that an earlier icon precedes it.
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgQq, lp);

            slidingIconList.add(imgQq);
            iconList.add(imgQq);
        }


        // Default-on, with the same rule as the first social icon at 637.
        if (platforms.isEmpty() || platforms.contains("sina_weibo")) {
            ImageView imgSinaWeibo = new AlphaImageView(activity);
            imgSinaWeibo.setId(R.id.img_sina_weibo);
            imgSinaWeibo.setImageResource(R.drawable.weibo_sdk_button);
            imgSinaWeibo.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgSinaWeibo, lp);
            slidingIconList.add(imgSinaWeibo);
            iconList.add(imgSinaWeibo);
        }
        
        // Shown according to its static flag alone, whatever the binding list says. The same
        // applies to the flags at 698 and 750.
        if (SocialLoginHelper.flymeEnabled) {
            ImageView imgMeizu = new AlphaImageView(activity);
            imgMeizu.setId(R.id.img_business_flyme);
            imgMeizu.setImageResource(R.drawable.meizu_sdk_login);
            imgMeizu.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgMeizu, lp);
            slidingIconList.add(imgMeizu);
            iconList.add(imgMeizu);
        }
        
        if (SocialLoginHelper.huaweiEnabled) {
            ImageView imgHuawei= new AlphaImageView(activity);
            imgHuawei.setId(R.id.img_business_huawei);
            imgHuawei.setImageResource(R.drawable.huawei_sdk_login);
            imgHuawei.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgHuawei, lp);
            slidingIconList.add(imgHuawei);
            iconList.add(imgHuawei);
        }
       
        if (!platforms.isEmpty() && platforms.contains("telecom")) {
            ImageView imgTianyi = new AlphaImageView(activity);
            imgTianyi.setId(R.id.img_telecom);
            imgTianyi.setImageResource(R.drawable.tianyi_login);
            imgTianyi.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgTianyi, lp);
            slidingIconList.add(imgTianyi);
            iconList.add(imgTianyi);
        }

        if (!platforms.isEmpty() && platforms.contains("qq_weibo")) {
            ImageView imgTencentWeibo = new AlphaImageView(activity);
            imgTencentWeibo.setId(R.id.img_tencent_weibo);
            imgTencentWeibo.setImageResource(R.drawable.weibo_sdk_login);
            imgTencentWeibo.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgTencentWeibo, lp);
            slidingIconList.add(imgTencentWeibo);
            iconList.add(imgTencentWeibo);
        }

        if (!platforms.isEmpty() && platforms.contains("renren_sns")) {
            ImageView imgRenren = new AlphaImageView(activity);
            imgRenren.setId(R.id.img_renren);
            imgRenren.setImageResource(R.drawable.renren_sdk_login);
            imgRenren.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgRenren, lp);
            slidingIconList.add(imgRenren);
            iconList.add(imgRenren);
        }

        if (SocialLoginHelper.xiaomiEnabled) {
            ImageView imgXiaomi = new AlphaImageView(activity);
            imgXiaomi.setId(R.id.img_xiaomi);
            imgXiaomi.setImageResource(R.drawable.xiaomi_sdk_login);
            imgXiaomi.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
            lp.leftMargin = scaledMargin;

            iconLayout.addView(imgXiaomi, lp);
            slidingIconList.add(imgXiaomi);
            iconList.add(imgXiaomi);
        }

        // Wrapping the row in a HorizontalScrollView lets a row wider than the action bar scroll
        // instead of being clipped.
        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        scrollView.addView(iconLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // add to parent
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the row within the action bar layout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        actionBarLayout.addView(scrollView, layoutParams);

        // The id is set after the view is attached so other code can look up the container by
        // R.id.icon_container.
        scrollView.setId(R.id.icon_container);
        return slidingIconList.get(0);
    }
    
    /**
     * True only when the binding list is non-empty and lacks this key, which mirrors the
     * default-on rule at 637. Each call fetches the list from the config twice.
     */
    public static boolean isWeixinDisabled() {
        return !getPlatformList().isEmpty() && !getPlatformList().contains("weixin");
    }
    
    /**
     * True when the list is empty or lacks this key, which mirrors the default-off rule at 657.
     */
    public static boolean isQzoneDisabled() {
        return getPlatformList().isEmpty() || !getPlatformList().contains("qzone_sns");
    }
    
    /**
     * Uses the same default-on rule as isWeixinDisabled, matching the icon check at 672.
     */
    public static boolean isSinaWeiboDisabled() {
        return !getPlatformList().isEmpty() && !getPlatformList().contains("sina_weibo");
    }

    /**
     * Copies the config's JSON array into a list, skipping null and empty entries. For example,
     * ["weixin", null, ""] becomes ["weixin"]. A null array gives an empty list, which callers
     * read as "use defaults".
     */
    private static List<String> getPlatformList() {
        List<String> platforms = new ArrayList<String>();
        JSONArray names = ServiceManager.getService(AccountService.class).getAccountConfig().getPlatformBindings();
        if(names != null) {
            int len = names.length();
            for (int i = 0; i < len; i++) {
                if (!names.isNull(i)) {
                    String val = names.optString(i);
                    if (!TextUtils.isEmpty(val)) {
                        platforms.add(val);
                    }
                }
            }
        }
        return platforms;
    }
    
    /**
     * Every icon in both lists gets a translationX animator from -translation to 0. Fading icons
     * also get a fadeIn animator with argument 100L. All the animators play together. For example,
     * with translation 200, each icon starts 200 to the left of its place.
     */
    public static AnimatorSet buildSlideAnimatorSet(int translation, List<ImageView> slidingIconList, List<ImageView> fadingIconList) {
        List<Animator> animators = new ArrayList<Animator>();
        
        for (ImageView img : slidingIconList) {
            Animator itemSliding = ViewAnimators.slideTranslationX(img, -translation, 0);
            animators.add(itemSliding);
        }
        
        for (ImageView img : fadingIconList) {
            Animator itemSliding = ViewAnimators.slideTranslationX(img, -translation, 0);
            animators.add(itemSliding);
            
            Animator itemFading = ViewAnimators.fadeIn(img, 100L);
            animators.add(itemFading);
        }
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        return animatorSet;
    }
    
    /**
     * Receives the platform key chosen on click, or an empty string for an unmatched id.
     */
    public static interface PlatformClickListener {
        
        public void onPlatformSelected(String platform);
        
    }

    /**
     * Asks ToolUtils whether a fixed package is installed. addLoginIcons uses the answer to hide
     * the first social icon.
     */
    public static boolean isWeixinInstalled(final Context context) {
        return ToolUtils.isInstalledApp(context, "com.tencent.mm");
    }
}
