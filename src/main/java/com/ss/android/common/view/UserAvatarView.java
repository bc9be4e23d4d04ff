/*
 * Builds a stacked user avatar in a FrameLayout from four image children: a circular avatar, a
 * small verification badge over a slightly larger circular backing (both pinned bottom-right), and
 * a scaled decoration layer on top. The constructor reads size, scale and border attributes first,
 * because the child setup uses them. bindData sets the avatar URL, reads the badge from a JSON
 * string, and gets the decoration in one of two ways: it parses a JSON string directly, or it asks
 * UserDecorationManager, which answers through onDecorationLoaded. Night mode is read from AppData
 * and followed through NightModeManager; both listeners are dropped on detach.
 */
package com.ss.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.TTGenericDraweeHierarchy;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.helper.UserDecorationManager;
import com.ss.android.common.util.UiUtils;
import com.ss.android.night.NightModeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAvatarView extends FrameLayout implements UserDecorationManager.DecorationListener, NightModeManager.Listener {
    /**
     * User whose decoration is shown; onDecorationLoaded ignores callbacks for any other id, so a
     * reused view never takes a previous user's late result.
     */
    private long mUserId;

    /**
     * When false, onNightModeChanged forces every child into day appearance instead of following
     * the global mode.
     */
    private boolean mSupportNightMode = true;

    /**
     * 记录最后的夜间、日间状态, 防止不必要的刷新
     */
    private int mInNightMode = -1;

    private NightModeAsyncImageView mAvatarView;
    private NightModeAsyncImageView mDecorationView;
    private NightModeAsyncImageView mVerifyView;
    private NightModeAsyncImageView mVerifyWrapper;

    /**
     * Mode last applied while supported; onAttachedToWindow compares it with AppData to catch
     * changes missed while detached.
     */
    private boolean mNightMode = false;

    /**
     * Badge size in pixels, 12dp by default; bindVerify may recompute the badge width per icon,
     * but the height always stays this value.
     */
    private int mVerifyWidth;
    private int mVerifyHeight;

    /**
     * Set to 2dp, so the backing is 2dp wider and taller than the badge's default size.
     */
    private int mVerifyWrapperOffset;//verify和wrapper的大小差值

    /**
     * Scale applied to the decoration layer around the view's default center pivot; the default of
     * 1.2 lets it spill past the avatar, which needs the clipping turned off in bindData.
     */
    private float mScaleX;
    private float mScaleY;
    /**
     * Border width in pixels and a color resource id (not a color value); a width of 0 leaves the
     * avatar without a border.
     */
    private float mAvatarBorderWidth;
    private int mAvatarBorderColor;

    public UserAvatarView(@NonNull Context context) {
        this(context, null);
    }

    public UserAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserAvatarView);
        mVerifyWidth = (int) typedArray.getDimension(R.styleable.UserAvatarView_v_width, UIUtils.dip2Px(context, 12f));
        mVerifyHeight = (int) typedArray.getDimension(R.styleable.UserAvatarView_v_height, UIUtils.dip2Px(context, 12f));
        mScaleX = typedArray.getFloat(R.styleable.UserAvatarView_trim_xscale, 1.2f);
        mScaleY = typedArray.getFloat(R.styleable.UserAvatarView_trim_yscale, 1.2f);
        mAvatarBorderWidth = typedArray.getDimension(R.styleable.UserAvatarView_avatar_border_width, 0);
        // Read as a resource reference because it is passed to setBorderColorId and resolved with
        // getColor.
        mAvatarBorderColor = typedArray.getResourceId(R.styleable.UserAvatarView_avatar_border_color, R.color.ssxinzi7);
        mVerifyWrapperOffset = (int) UIUtils.dip2Px(context, 2f);
        typedArray.recycle();

        init(context);
    }

    /**
     * Children are added in this order and drawn in it, so the decoration covers the badge, the
     * badge covers its backing, and all of them cover the avatar.
     */
    private void init(Context context) {
        initAvatar(context);
        initVerifyWrapper(context);
        initVerify(context);
        initTrim(context);
    }

    private void initAvatar(Context context) {
        mAvatarView = new NightModeAsyncImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mAvatarView.setLayoutParams(layoutParams);

        mAvatarView.setBorderColorId(mAvatarBorderColor);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setPlaceholderImage(R.drawable.simple_image_holder_listpage);
        builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        builder.setFailureImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        builder.setFailureImage(R.drawable.headportrait_loading);
        RoundingParams roundingParams = new RoundingParams();
        // The border is configured only for a positive width; onNightModeChanged later replaces
        // its color but keeps this width.
        if (mAvatarBorderWidth > 0) {
            roundingParams.setBorderWidth(mAvatarBorderWidth);
            roundingParams.setBorderColor(getResources().getColor(mAvatarBorderColor));
        }
        roundingParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundingParams);

        TTGenericDraweeHierarchy hierarchy = new TTGenericDraweeHierarchy(builder);
        hierarchy.setOverlayImage(getResources().getDrawable(R.drawable.avatar_overlay_image));
        mAvatarView.setHierarchy(hierarchy);
        addView(mAvatarView);
    }

    private void initVerifyWrapper(Context context) {
        mVerifyWrapper = new NightModeAsyncImageView(context);
        LayoutParams layoutParams = new LayoutParams(mVerifyWidth + mVerifyWrapperOffset, mVerifyHeight + mVerifyWrapperOffset);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mVerifyWrapper.setLayoutParams(layoutParams);

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setPlaceholderImage(R.drawable.user_avatar_verify_wrapper);
        RoundingParams roundingParams = new RoundingParams();

        roundingParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundingParams);
        TTGenericDraweeHierarchy hierarchy = new TTGenericDraweeHierarchy(builder);
        mVerifyWrapper.setHierarchy(hierarchy);

        addView(mVerifyWrapper);

        // Stays hidden until bindVerify finds a usable icon.
        mVerifyWrapper.setVisibility(GONE);
    }


    private void initVerify(Context context) {
        mVerifyView = new NightModeAsyncImageView(context);
        LayoutParams layoutParams = new LayoutParams(mVerifyWidth, mVerifyHeight);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mVerifyView.setLayoutParams(layoutParams);

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setPlaceholderImage(R.drawable.simple_image_holder_listpage);
        RoundingParams roundingParams = new RoundingParams();

        roundingParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundingParams);
        TTGenericDraweeHierarchy hierarchy = new TTGenericDraweeHierarchy(builder);
        mVerifyView.setHierarchy(hierarchy);

        addView(mVerifyView);

        // Moving the badge 1dp left and up centers it inside the backing, which is 2dp larger and
        // anchored at the same corner, leaving a 1dp ring on every side at the default badge
        // width.
        mVerifyView.setTranslationX(UIUtils.dip2Px(context, -1f));
        mVerifyView.setTranslationY(UIUtils.dip2Px(context, -1f));

        mVerifyView.setVisibility(GONE);
    }

    private void initTrim(Context context) {
        mDecorationView = new NightModeAsyncImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mDecorationView.setLayoutParams(layoutParams);
        addView(mDecorationView);

        mDecorationView.setScaleX(mScaleX);
        mDecorationView.setScaleY(mScaleY);

    }

    /**
     * Each shorter overload passes defaults: empty verify info, user id 0, no decoration, no
     * server query; with id 0 the decoration ends up hidden.
     */
    public void bindData(String avatarUrl) {
        bindData(avatarUrl, "", 0, "", false);
    }

    public void bindData(String avatarUrl, String verifyInfo) {
        bindData(avatarUrl, verifyInfo, 0, "", false);
    }

    public void bindData(String avatarUrl, String verifyInfo, long userId, String decorateUrl) {
        bindData(avatarUrl, verifyInfo, userId, decorateUrl, false);
    }

    public void bindData(String avatarUrl, String verifyInfo, long userId, String decorateUrl,
                         boolean ask) {
        mUserId = userId;
        // Clipping is turned off here and on the direct parent (if attached at bind time) so the
        // scaled decoration and the shifted badge can draw beyond the bounds.
        if (getParent() != null) {
            ((ViewGroup) getParent()).setClipChildren(false);
            ((ViewGroup) getParent()).setClipToPadding(false);
        }
        setClipToPadding(false);
        setClipChildren(false);
        mAvatarView.setUrl(avatarUrl);

        bindVerify(verifyInfo);

        if (userId > 0) {
            // The decoration view is not touched on this path, so any earlier decoration stays
            // visible until onDecorationLoaded delivers the fetched value.
            if (ask) {//向服务端查询
                UserDecorationManager.INSTANCE.registerListener(UserAvatarView.this);
                UserDecorationManager.INSTANCE.fetchUserUrl(mUserId, decorateUrl);
            } else {
                // The supplied JSON is bound at once and the raw string is also handed to the
                // manager's local update for this user.
                bindDecorationUrl(getTrimUrl(decorateUrl));
                UserDecorationManager.INSTANCE.updateLocalUserDecorationUrl(userId, decorateUrl);
            }
        } else {
            bindDecorationUrl(getTrimUrl(decorateUrl));
        }
        // Applies the current mode; because of the mInNightMode check this does nothing unless the
        // mode differs from the last one applied.
        onNightModeChanged(AppData.getInstance().isNightModeToggled());
    }

    /**
     * Expects an already extracted URL; an empty one hides the layer.
     */
    private void bindDecorationUrl(String decorateUrl) {
        if (StringUtils.isEmpty(decorateUrl)) {
            mDecorationView.setVisibility(GONE);
        } else {
            mDecorationView.setVisibility(VISIBLE);
            mDecorationView.setUrl(decorateUrl);
        }
    }

    /**
     * Returns the "auth_type" field of the JSON, or "" when the input is empty, is not valid JSON,
     * or lacks the key.
     */
    public String getAuthType(String verifyInfo) {
        if (StringUtils.isEmpty(verifyInfo)) {
            return "";
        }
        String auth_type = "";
        try {
            JSONObject pendant = new JSONObject(verifyInfo);
            auth_type = pendant.optString("auth_type");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return auth_type;
    }

    /**
     * The argument is JSON, not a URL: '{"url":"x"}' gives "x", while a bare URL string fails to
     * parse and gives "".
     */
    public String getTrimUrl(String decorateUrl) {
        if (StringUtils.isEmpty(decorateUrl)) {
            return "";
        }
        String url = "";
        try {
            JSONObject pendant = new JSONObject(decorateUrl);
            url = pendant.optString("url");
        } catch (JSONException e) {

        }

        return url;
    }

    public void setSupportNightMode(boolean supportNightMode) {
        mSupportNightMode = supportNightMode;
    }

    /**
     * Both badge views are hidden when the info is empty, cannot be parsed, has no "avatar_icon"
     * object, or that object has an empty "icon".
     */
    private void bindVerify(String verifyInfo) {
        if (StringUtils.isEmpty(verifyInfo) ||
                ImageUrlUtils.parseAvatarInfo(verifyInfo) == null) {
            mVerifyView.setVisibility(GONE);
            mVerifyWrapper.setVisibility(GONE);
            return;
        }
        JSONObject jsonObject = ImageUrlUtils.parseAvatarInfo(verifyInfo);
        JSONObject avatar_icon = jsonObject.optJSONObject("avatar_icon");
        if (avatar_icon == null) {
            mVerifyView.setVisibility(GONE);
            mVerifyWrapper.setVisibility(GONE);
            return;
        }
        String iconUrl = avatar_icon.optString("icon");
        if (StringUtils.isEmpty(iconUrl)) {
            mVerifyView.setVisibility(GONE);
            mVerifyWrapper.setVisibility(GONE);
            return;
        }

        ViewGroup.LayoutParams layoutParams = mVerifyView.getLayoutParams();
        int iconWidth = avatar_icon.optInt("width");
        int iconHeight = avatar_icon.optInt("height");
        // The width follows the icon's aspect ratio at the fixed height: with a height of 36px and
        // an icon of 40x20, ratio = 0.5 and width = 72px. The backing keeps its original size.
        if (iconWidth > 0 && iconHeight > 0) {
            float ratio = iconHeight * 1.0f / iconWidth;
            layoutParams.width = (int) (layoutParams.height / ratio);
        } else {
            // Without positive dimensions the width is reset, so a wide icon from an earlier bind
            // does not carry over.
            layoutParams.width = mVerifyWidth;
        }
        if (mVerifyView.getVisibility() != VISIBLE) {
            mVerifyView.setVisibility(VISIBLE);
            mVerifyWrapper.setVisibility(VISIBLE);
        }

        // The tag holds the last icon URL, so binding the same icon again keeps the running
        // controller instead of restarting the load; animated icons play automatically.
        if (!iconUrl.equals(mVerifyView.getTag())) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(iconUrl)).setAutoPlayAnimations(true).
                    setOldController(mVerifyView.getController()).build();
            mVerifyView.setController(controller);
            mVerifyView.setTag(iconUrl);
        }
    }

    /**
     * Registers for mode changes while attached and catches up on a mode switch that happened
     * while detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NightModeManager.registerListener(this);
        if (AppData.getInstance().isNightModeToggled() != this.mNightMode) {
            this.mNightMode = AppData.getInstance().isNightModeToggled();
            onNightModeChanged(this.mNightMode);
        }

    }

    /**
     * Any decoration fetch that finishes after detach no longer reaches this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserDecorationManager.INSTANCE.unregisterListener(this);
        NightModeManager.unregisterListener(this);
    }

    @Override
    public void onDecorationLoaded(long userId, String decorationUrl) {
        if (mUserId == userId && mUserId > 0) {
            if (!StringUtils.isEmpty(decorationUrl)) {
                mDecorationView.setVisibility(VISIBLE);
                bindDecorationUrl(getTrimUrl(decorationUrl));
            } else {
                mDecorationView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        // mInNightMode starts at -1, so the first call always applies; after that, repeating the
        // same mode is skipped. A later setSupportNightMode change therefore takes effect only
        // once the mode flips.
        if (isNightMode) {
            if (mInNightMode == 1) {
                return;
            }
            mInNightMode = 1;
        } else {
            if (mInNightMode == 0) {
                return;
            }
            mInNightMode = 0;
        }
        if (mSupportNightMode) {
            mNightMode = isNightMode;
            mAvatarView.onNightModeChanged(isNightMode);
            mVerifyView.onNightModeChanged(isNightMode);
            mVerifyWrapper.setPlaceHolderImage(R.drawable.user_avatar_verify_wrapper);
            // The decoration is darkened with a color filter in night mode and the filter is
            // cleared in day mode.
            mDecorationView.setColorFilter(isNightMode ? UiUtils.getNightColorFilter() : null);
            // The border color is replaced with a day or night color, whatever color the attribute
            // gave; any exception during this update is swallowed.
            try {
                RoundingParams roundAvatarParams = mAvatarView.getHierarchy().getRoundingParams();
                if (roundAvatarParams == null) {
                    roundAvatarParams = new RoundingParams();
                }
                roundAvatarParams.setBorderColor(getResources().getColor(isNightMode ? R.color.ssxinheihui1 : R.color.ssxinbaise4));
                mAvatarView.getHierarchy().setRoundingParams(roundAvatarParams);
                mAvatarView.invalidate();
            } catch (Exception e) {
            }
        } else {
            // With night mode unsupported, all four children are set to day appearance; mNightMode
            // is left unchanged.
            mAvatarView.onNightModeChanged(false);
            mVerifyView.onNightModeChanged(false);
            mDecorationView.onNightModeChanged(false);
            mVerifyWrapper.onNightModeChanged(false);
        }
    }

    /**
     * Gives direct access to the inner avatar image, for example to adjust its hierarchy.
     */
    public NightModeAsyncImageView getAvatarView() {
        return mAvatarView;
    }


}
