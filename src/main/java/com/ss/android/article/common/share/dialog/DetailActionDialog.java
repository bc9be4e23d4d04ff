/*
 * Extends the base action dialog with a second page for display settings. A ViewSwitcher holds the
 * action row and a settings panel, which is inflated once from a ViewStub and contains brightness
 * and font items. Clicking the entry whose itemId is 15 animates to page 1 and relabels cancel as
 * back; cancel on page 1 animates back to page 0 instead of closing. Items are refreshed when
 * created and on every onRefresh.
 */
package com.ss.android.article.common.share.dialog;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import com.bytedance.common.utility.UiUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ss.android.article.base.ui.BaseActionDialog2;
import com.ss.android.article.common.share.settings.BrightnessSettings;
import com.ss.android.article.common.share.settings.DisplaySettingsListener;
import com.ss.android.article.common.share.entry.ShareEntry;
import com.ss.android.share.common.share.ui.RangeSeekbar;
import com.ss.android.article.wenda.R;

import java.util.ArrayList;
import java.util.List;

public class DetailActionDialog extends BaseActionDialog2 {

    private ViewSwitcher viewSwitcher;

    private ViewStub settingStub;

    private View settingView;

    private List<SettingItem> settingItems;

    /**
     * Selects which SettingItem subclass bindSettingItem builds for a layout.
     */
    private static enum DisplayItem {
        brightness, font,
    }

    /**
     * Both setting items read brightness and night mode from here during construction and refresh,
     * so it must be set before initViews calls ensureSettingLayout.
     */
    BrightnessSettings displaySettings;

    DisplaySettingsListener displayListener;

    /**
     * When positive at initViews, it replaces the cancel label once and is then set to -1 so it is
     * not applied again.
     */
    private int titleResId;

    @Override
    protected void initViews() {
        super.initViews();
        if (titleResId > 0) {
            cancelButton.setText(titleResId);
            titleResId = -1;
        }

        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        viewSwitcher.setAnimateFirstView(true);

        // Fade in over 600 ms and a faster decelerating fade out over 400 ms; playSwitchAnimation
        // adds these same Animation objects to its own set.
        AlphaAnimation animIn = new AlphaAnimation(0f, 1f);
        animIn.setDuration(600);
        AlphaAnimation animOut = new AlphaAnimation(1f, 0f);
        animOut.setInterpolator(new DecelerateInterpolator(2f));
        animOut.setDuration(400);
        viewSwitcher.setOutAnimation(animOut);
        viewSwitcher.setInAnimation(animIn);

        settingStub = (ViewStub) findViewById(R.id.detail_display_setting_layout);
        ensureSettingLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.detail_action_dialog;
    }

    @Override
    public boolean onItemClick(ShareEntry shareEntry, View buttonView, BaseActionDialog2 dialog) {

        if (!isValid()) {
            return false;
        }

        // type 15 opens the display setting page
        if (shareEntry != null && shareEntry.itemId == 15) {
            ensureSettingLayout();
            animatePage(1);
            cancelButton.setText(R.string.back);
            // stayOpen is set before the base onItemClick runs, so that call sees it for this
            // click.
            stayOpen = true;
            refreshLayout();
        }

        return super.onItemClick(shareEntry, buttonView, dialog);
    }

    /**
     * Shows page index and slides up to the first four action buttons by half the screen width:
     * those in the left half move left and the rest move right, out toward the edges when leaving
     * page 0 and back to rest when returning. With 3 buttons on a 1080 px screen going to page 1:
     * button 0 goes 0 to -540, button 1 is the center and stays at 0, and button 2 goes 0 to 540.
     */
    private void animatePage(int index) {
        viewSwitcher.setDisplayedChild(index);
        final int LIMIT = 4;
        final int count = Math.min(actionContainer.getChildCount(), LIMIT);
        if (count > 0) {
            Animator arrayAnim[] = new Animator[count];
            int devideWidth = UiUtils.getScreenWidth(context) / 2;
            // For an even count center is -1, so no index matches and every button moves; with 4
            // buttons, 0 and 1 go left and 2 and 3 go right.
            int center = count % 2 == 1 ? count / 2 : -1;
            for (int i = 0; i < count; i++) {
                final View view = actionContainer.getChildAt(i);
                float startX = 0f, endX = 0f;
                int direct = i < count / 2 ? -1 : 1;
                if (index == 0) {
                    startX = devideWidth * direct;
                } else {
                    startX = 0;
                    endX = devideWidth * direct;
                }
                if (i == center) {
                    arrayAnim[i] = ObjectAnimator.ofFloat(view, "translationX", new float[]{0f, 0f});
                } else {
                    arrayAnim[i] = ObjectAnimator.ofFloat(view, "translationX", new float[]{startX, endX});
                }
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(arrayAnim);
            set.setInterpolator(new LinearInterpolator());
            set.setDuration(300);
            set.start();

            // The panel animation runs only when at least one action button exists, because this
            // call sits inside the count check.
            playSwitchAnimation(index);
        }
    }

    @Override
    protected void handleCancelClick() {
        if (!isValid()) {
            return;
        }

        // On the settings page cancel acts as back: it returns to page 0 and restores the cancel
        // label instead of closing.
        if (viewSwitcher.getDisplayedChild() == 1) {
            animatePage(0);
            cancelButton.setText(R.string.favorite_btn_cancel);
        } else {
            super.handleCancelClick();
        }
    }

    @Override
    protected void onRefresh(boolean failed) {
        super.onRefresh(failed);
        // Passes the base refresh on to every bound setting item, so their icons and night mode
        // follow the dialog.
        if (settingItems != null && !settingItems.isEmpty()) {
            for (SettingItem item : settingItems) {
                item.refresh();
            }
        }
    }

    /**
     * Inflates at most once, guarded by settingView; a ViewStub cannot be inflated a second time
     * because it leaves its parent after the first inflate.
     */
    private void ensureSettingLayout() {
        if (settingView == null) {
            settingView = settingStub.inflate();
            View brightnessSettingLayout = findViewById(R.id.brightness_setting_layout);
            View fontSettingLayout = findViewById(R.id.font_setting_layout);
            bindSettingItem(brightnessSettingLayout, DisplayItem.brightness);
            bindSettingItem(fontSettingLayout, DisplayItem.font);
        }
    }

    /**
     * Bind setting item if setting layout had been inflated.
     */
    private void bindSettingItem(View settingLayout, DisplayItem item) {
        if (settingLayout != null && item != null) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            ImageView leftIcon = (ImageView) settingLayout.findViewById(R.id.left_icon);
            ImageView rightIcon = (ImageView) settingLayout.findViewById(R.id.right_icon);
            FrameLayout contentLayout = (FrameLayout) settingLayout.findViewById(R.id.content_layout);

            SettingItem i = null;
            switch (item) {
                case brightness:
                    i = new BrightnessSettingItem(leftIcon, rightIcon, contentLayout, inflater);
                    break;

                case font:
                    i = new FontSettingItem(leftIcon, rightIcon, contentLayout, inflater);
                    break;

                default:
                    break;
            }

            settingLayout.setTag(i);
            if (i != null) {
                i.refresh();
            }
            // Each call appends a new item, so ensureSettingLayout's single pass keeps one item
            // per layout.
            if (settingItems == null) {
                settingItems = new ArrayList<DetailActionDialog.SettingItem>();
            }
            settingItems.add(i);
        }
    }

    private void playSwitchAnimation(int index) {
        // Entering the page scales its width from half to full over 200 ms together with the 600
        // ms fade in; leaving scales it from full to half over 350 ms with the 400 ms fade out.
        // Height stays at 1 and the pivot is the view's center.
        boolean isPageIn = index == 1;

        float scaleFrom = isPageIn ? 0.5f : 1.0f;
        float scaleTo = isPageIn ? 1.0f : 0.5f;

        ScaleAnimation scaleAni =
                new ScaleAnimation(scaleFrom, scaleTo, 1f, 1f,
                        Animation.RELATIVE_TO_SELF,
                        0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAni.setDuration(isPageIn ? 200 : 350);
        scaleAni.setFillEnabled(false);

        // false lets each child keep its own interpolator, so the decelerating fade out is not
        // overridden.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAni);

        Animation switchAnimation = isPageIn ? viewSwitcher.getInAnimation() : viewSwitcher.getOutAnimation();
        if (switchAnimation != null) {
            animSet.addAnimation(switchAnimation);
        }

        UiUtils.prepareForAnimation(settingView);
        settingView.startAnimation(animSet);
    }

    /**
     * The base constructor calls inflateContent before the subclass's field initializers and
     * constructor body run, so inflateContent may rely only on fields it assigns itself and on the
     * outer dialog; an initializer such as = null on brightnessSeekBar would overwrite the value
     * set there.
     */
    abstract class SettingItem {

        protected int layoutResId = -1;

        protected ImageView leftIcon;

        protected ImageView rightIcon;

        protected FrameLayout contentLayout;

        protected View contentView;

        public SettingItem(ImageView leftIcon, ImageView rightIcon, FrameLayout contentLayout,
                LayoutInflater inflater) {
            this.leftIcon = leftIcon;
            this.rightIcon = rightIcon;
            this.contentLayout = contentLayout;
            this.contentView = inflateContent(inflater);
        }

        /**
         * Inflate layout content
         * @return inflated view.
         */
        abstract View inflateContent(LayoutInflater inflater);

        /**
         * Refresh item
         */
        void refresh() {
        }

    }

    class BrightnessSettingItem extends SettingItem {

        SeekBar brightnessSeekBar;

        public BrightnessSettingItem(ImageView leftIcon, ImageView rightIcon,
                FrameLayout contentLayout, LayoutInflater inflater) {
            super(leftIcon, rightIcon, contentLayout, inflater);
        }

        @Override
        View inflateContent(LayoutInflater inflater) {
            layoutResId = R.layout.detail_more_title_seekbar;
            // With attachToRoot true, inflate returns contentLayout itself, so the findViewById
            // below searches the whole container.
            View layout = inflater.inflate(layoutResId, contentLayout, true);
            brightnessSeekBar = (SeekBar) layout.findViewById(R.id.bright_adjust_seekbar);
            syncBrightnessProgress();
            brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

            return layout;
        }

        @Override
        void refresh() {
            super.refresh();

            displaySettings.isNightMode();

            // Icons
            leftIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ismall_typebar_details));
            rightIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ibig_typebar_details));

            // Thumb
            brightnessSeekBar.setThumb(context.getResources().getDrawable(R.drawable.roll_typebar_details));
            // Progress
            Drawable progressDrawable = context.getResources()
                    .getDrawable(R.drawable.detail_custom_seek_bar);
            // The old drawable's bounds are taken before the swap and applied to the new one, so
            // the bar keeps its size without waiting for a new layout.
            Rect bounds = brightnessSeekBar.getProgressDrawable().getBounds();
            brightnessSeekBar.setProgressDrawable(progressDrawable);
            brightnessSeekBar.getProgressDrawable().setBounds(bounds);
        }

        private void syncBrightnessProgress() {
            int value = displaySettings.getBrightness();
            // A -1 from getBrightness starts the bar at 128 instead of a negative progress.
            if (value == -1) {
                value = 128;
            }
            brightnessSeekBar.setProgress(value);
        }
    }

    class FontSettingItem extends SettingItem {

        RangeSeekbar rangeSeekBar;

        public FontSettingItem(ImageView leftIcon, ImageView rightIcon, FrameLayout contentLayout,
                LayoutInflater inflater) {
            super(leftIcon, rightIcon, contentLayout, inflater);
        }

        @Override
        View inflateContent(LayoutInflater inflater) {
            layoutResId = R.layout.detail_more_title_option;
            View layout = inflater.inflate(layoutResId, contentLayout, true);
            rangeSeekBar = (RangeSeekbar) layout.findViewById(R.id.range_seekbar);
            rangeSeekBar.setOnCursorChangeListener(new RangeCursorListener(this));

            return layout;
        }

        @Override
        void refresh() {
            super.refresh();
            boolean nightMode = displaySettings.isNightMode();

            // Icons
            leftIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.asmall_typebar_details));
            rightIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.abig_typebar_details));

            rangeSeekBar.setNightMode(nightMode);

            // A ThumbLayoutListener is added on every refresh and runs on the next global layout
            // pass after the night mode change.
            rangeSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ThumbLayoutListener(this));
        }
    }

    protected DetailActionDialog() {
        super(null, 0);
    }
}
