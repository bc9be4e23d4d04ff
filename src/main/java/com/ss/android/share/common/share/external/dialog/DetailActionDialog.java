/*
 * An action dialog with a second page of display settings, brightness and font size, held in a
 * ViewSwitcher. bindShareItems sets up the switcher's fade animations and inflates the settings
 * stub once through reportShowEvent. Clicking item 15 calls isItemVisible(1), which slides the
 * first row items aside and turns the cancel button into "back". While page 1 is showing,
 * dismissIfShowing returns to page 0 instead of closing the dialog. bindSettingPanel creates the
 * panels and keeps them in settingPanels so applyNightMode can refresh them. User changes go to
 * the DetailSettingListener.
 */
package com.ss.android.share.common.share.external.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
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

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.display.BrightnessUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.share.base.ui.BaseActionDialog;
import com.ss.android.share.base.ui.BaseShareActionDialog;
import com.ss.android.share.common.share.R;
import com.ss.android.share.common.share.entry.SharePanelItem;
import com.ss.android.share.common.share.ui.RangeSeekbar;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

public class DetailActionDialog extends BaseActionDialog {
    private DetailSettingListener listener;
    private ViewSwitcher viewSwitcher;
    private ViewStub displaySettingStub;
    private View displaySettingView;
    private List<SettingPanel> settingPanels;
    private MediaAppData appSettings;
    /**
     * Read only in bindShareItems: a positive resource id is put on the cancel button once, then
     * the field is reset to -1 so it is not applied again.
     */
    private int pendingTitleRes;

    public DetailActionDialog(Activity activity, DetailSettingListener listener, int loadingTextBgColorId, String dialogTitle,
                              DisplayMode displayMode, EnumSet<CtrlFlag> ctrl, RepostModel model, JSONObject extraParams) {
        super(activity, listener, loadingTextBgColorId, dialogTitle, displayMode, ctrl);
        this.listener = listener;
        this.appSettings = MediaAppData.getInstance();
        // The model branch mirrors DefaultActionDialog: repost fields and displayMode 1 are set
        // only for a non-null model.
        setActionFrom(2);

        if (model != null) {
            this.repostModel = model;
            this.extraParams = extraParams;
            this.displayMode = 1;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.detail_action_dialog;
    }

    @Override
    protected void bindShareItems() {
        // Runs before the lookups below, which read cancelButton and views of the inflated layout.
        super.bindShareItems();

        if (pendingTitleRes > 0) {
            cancelButton.setText(pendingTitleRes);
            pendingTitleRes = -1;
        }

        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        // Animate the first view too, so page 0 also fades in when first shown. New pages fade in
        // over 600 ms; old ones fade out over 400 ms with a decelerate factor of 2.
        viewSwitcher.setAnimateFirstView(true);
        AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
        inAnimation.setDuration(600);
        AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
        outAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
        outAnimation.setDuration(400);
        viewSwitcher.setOutAnimation(outAnimation);
        viewSwitcher.setInAnimation(inAnimation);

        // The stub must be found before reportShowEvent, which inflates it.
        displaySettingStub = (ViewStub) findViewById(R.id.detail_display_setting_layout);
        reportShowEvent();
    }

    @Override
    public boolean onItemClick(SharePanelItem shareItem, View view, BaseShareActionDialog dialog) {
        if (!isActivityAlive()) {
            return false;
        }
        // Item 15 opens the settings page instead of closing the dialog. The settings view is
        // inflated first, because isItemVisible animates displaySettingView. The superclass still
        // handles the click afterwards.
        if (shareItem != null && shareItem.itemId == 15) {
            reportShowEvent();
            isItemVisible(1);
            cancelButton.setText(R.string.back);
            mShareClicked = true;
            markSkipDismiss();
        }
        return super.onItemClick(shareItem, view, dialog);
    }

    /**
     * Shows page nextChild and slides the first up to four visible items of middleRecyclerView.
     * They leave toward the screen edges when nextChild is nonzero and come back when it is 0.
     */
    private void isItemVisible(int nextChild) {
        viewSwitcher.setDisplayedChild(nextChild);
        int count = middleRecyclerView.getChildCount();
        count = Math.min(count, 4);
        // With no children the page still changes, but both the slide and animatePageSwitch are
        // skipped.
        if (count <= 0) {
            return;
        }

        int toPosition = -1;
        // An odd count keeps its middle item still. For example, count 3 gives toPosition 1. Item
        // 0 moves left, item 2 moves right and item 1 animates from 0 to 0. An even count (4) has
        // no still item: items 0 and 1 go left, 2 and 3 go right.
        if (count % 2 == 1) {
            toPosition = count / 2;
        }

        boolean hide = nextChild != 0;

        Animator[] animators = new Animator[count];

        // Each item travels half the screen width, for example 540 px on a 1080 px wide screen.
        int width = UIUtils.getScreenWidth(activity) / 2;
        for (int i = 0; i < count; i++) {
            View childContentView = middleRecyclerView.getChildAt(i);
            float start = (i < count / 2 ? -1 : 1) * width;
            float end = 0;
            // Hiding swaps the ends, so items go from 0 to ±width. Showing brings them back from
            // ±width to 0.
            if (hide) {
                float tmpEnd = end;
                end = start;
                start = tmpEnd;
            }

            if (i != toPosition) {
                animators[i] = ObjectAnimator.ofFloat(childContentView, "translationX", start, end);
            } else {
                animators[i] = ObjectAnimator.ofFloat(childContentView, "translationX", 0, 0);
            }
        }

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(animators);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.start();

        animatePageSwitch(nextChild);
    }

    //首次调用时加载显示设置布局，并绑定亮度、字体设置面板
    private void reportShowEvent() {
        // The null check makes this run only once. A ViewStub can be inflated only once, because
        // it removes itself from the view tree when inflated.
        if (displaySettingView == null) {
            displaySettingView = displaySettingStub.inflate();
            View brightnessLayout = findViewById(R.id.brightness_setting_layout);
            View fontLayout = findViewById(R.id.font_setting_layout);
            bindSettingPanel(brightnessLayout, DisplayItem.brightness);
            bindSettingPanel(fontLayout, DisplayItem.font);
        }
    }
    //初始化对应的view，并添加到settingPanels中
    private void bindSettingPanel(View view, DisplayItem displayItem){
        if(view == null || displayItem == null) return ;
        LayoutInflater inflater = LayoutInflater.from(activity);
        //通过view获取leftIcon，rightIcon、contentLayout
        ImageView startIcon = (ImageView) view.findViewById(R.id.left_icon);
        ImageView endIcon = (ImageView) view.findViewById(R.id.right_icon);
        FrameLayout contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);

        SettingPanel settingPanel = null;

        switch(displayItem){
            case brightness:
                // Building a panel inflates its content at once, because the SettingPanel
                // constructor calls createView.
                settingPanel = new BrightnessSettingPanel(startIcon,endIcon,contentLayout,inflater);
                break;
            case font:
                settingPanel = new FontSettingPanel(startIcon,endIcon,contentLayout,inflater);
                break;
            default:
                //do nothing
        }
        // 用来标记
        view.setTag(settingPanel);
        if(settingPanel != null){
            // Icons and theme are applied only after construction, once createView has set the
            // panel's widgets.
            settingPanel.refresh();
        }

        if(this.settingPanels == null){
            this.settingPanels = new ArrayList<>();
        }
        settingPanels.add(settingPanel);
    }

    private void animatePageSwitch(int nextChild) {
        // Opening the settings page scales X from 0.5 to 1 over 200 ms; closing it scales from 1
        // to 0.5 over 350 ms, pivoting at the center.
        boolean zoomIn = nextChild == 1;
        float startScale = zoomIn ? 0.5f : 1.0f;
        float endScale = zoomIn ? 1.0f : 0.5f;
        Animation animation = new ScaleAnimation(startScale, endScale, 1, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(zoomIn ? 200 : 350);
        animation.setFillEnabled(false);

        // With false, each animation keeps its own interpolator, so the switcher's fade keeps its
        // decelerate curve and 600/400 ms timing next to the scale.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        Animation switchAnimation = zoomIn ? viewSwitcher.getInAnimation() :
                viewSwitcher.getOutAnimation();
        if (switchAnimation != null) {
            animationSet.addAnimation(switchAnimation);
        }
        // Clear any running animation before starting, so a quick back and forth does not stack
        // two sets.
        UIUtils.clearAnimation(displaySettingView);
        displaySettingView.startAnimation(animationSet);
    }

    @Override
    protected void dismissIfShowing() {
        if (!isActivityAlive()) {
            return;
        }

        //当前显示的是显示设置页
        if (viewSwitcher.getDisplayedChild() == 1) {
            isItemVisible(0);
            cancelButton.setText(R.string.favorite_btn_cancel);
        } else {
            super.dismissIfShowing();
        }
    }

    /**
     * Its createView runs inside the SettingPanel constructor, before this class's field
     * initializers. brightnessSeekbar must keep having no initializer, or the value set in
     * createView would be overwritten with null.
     */
    class BrightnessSettingPanel extends SettingPanel{
        private SeekBar brightnessSeekbar;

        public BrightnessSettingPanel(ImageView leftIcon, ImageView rightIcon, FrameLayout contentLayout, LayoutInflater inflater) {
            super(leftIcon, rightIcon, contentLayout, inflater);
        }


        @Override
        View createView(LayoutInflater inflater) {
            this.layoutRes = R.layout.detail_more_title_seekbar;
            View view = inflater.inflate(layoutRes, this.contentLayout, true);
            this.brightnessSeekbar = (SeekBar) view.findViewById(R.id.bright_adjust_seekbar);
            // Loaded before the listener is attached, so setting the first progress does not
            // change the window brightness.
            loadBrightness();

            this.brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                private int startProgress;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int p = seekBar.getProgress();
                    // Progress below 5 is pushed back to 5. For example, a drag to 2 sets 5 and
                    // applies 5, so the screen never goes nearly black.
                    if(p < 5){
                        brightnessSeekbar.setProgress(5);
                        p = 5;
                    }

                    if(isActivityAlive()){
                        BrightnessUtils.setBrightness(activity,p);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    startProgress = seekBar.getProgress();
                }


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(listener != null && isActivityAlive()){
                        int d_inc = 0;
                        // Direction is +1, -1 or 0, found by comparing the seekbar to its
                        // progress when the drag started.
                        if(seekBar.getProgress()>startProgress){
                            d_inc = 1;
                        }else if(seekBar.getProgress()<startProgress){
                            d_inc = -1;
                        }

                        //回调，并在 stopTracking 时重新设置当前页面的亮度
                        listener.onBrightnessChanged(d_inc);
                    }
                    // The final value is applied even when no listener is set or the activity is
                    // gone.
                    BrightnessUtils.setBrightness(activity,seekBar.getProgress());
                }
            });


            return view;
        }

        //亮度设置控件刷新
        @Override
        void refresh() {
            super.refresh();
            final boolean nightMode = ThemeConfig.isNightModeToggled();
            // 重置leftIcon、rightIcon
            this.leftIcon.setImageResource(R.drawable.ismall_typebar_details);
            this.rightIcon.setImageResource(R.drawable.ibig_typebar_details);

            // 设置滑块图标
            this.brightnessSeekbar.setThumb(activity.getResources().getDrawable(R.drawable.roll_typebar_details));
            // 设置滑动条背景
            Drawable drawable = activity.getResources().getDrawable(R.drawable.detail_custom_seek_bar);
            // Keep the old drawable's bounds and put them on the new one, so the new track draws
            // in the same area before the next layout.
            Rect bounds = brightnessSeekbar.getProgressDrawable().getBounds();
            brightnessSeekbar.setProgressDrawable(drawable);
            brightnessSeekbar.getProgressDrawable().setBounds(bounds);
        }

        //亮度设置控件属性
        private void loadBrightness() {
            //亮度设置数据
            int brightness = BrightnessUtils.getBrightness(activity);
            // -1 means no brightness reading, so the bar starts at 128.
            if (brightness == -1) {
                brightness = 128; //默认亮度值
            }
            brightnessSeekbar.setProgress(brightness);
        }
    }

    class FontSettingPanel extends SettingPanel{
        private RangeSeekbar rangeSeekbar;

        public FontSettingPanel(ImageView leftIcon, ImageView rightIcon, FrameLayout contentLayout, LayoutInflater inflater) {
            super(leftIcon, rightIcon, contentLayout, inflater);
        }

        @Override
        View createView(LayoutInflater inflater) {
            this.layoutRes = R.layout.detail_more_title_option2;
            View view = inflater.inflate(layoutRes,contentLayout,true);
            this.rangeSeekbar = (RangeSeekbar) view.findViewById(R.id.range_seekbar);
            // 监听器
            this.rangeSeekbar.setOnCursorChangeListener(new RangeSeekbar.OnCursorChangeListener() {
                @Override
                public void onCursorChanged(int type, String text) {
                    // Cursor 0, 2 and 3 map to font sizes 1, 2 and 3; any other cursor, cursor 1
                    // included, gives 0. refresh maps back the same way: size 0 selects cursor 1.
                    int fontSize = 0;
                    switch (type){
                        case 0:
                            fontSize = 1;
                            break;
                        case 2:
                            fontSize = 2;
                            break;
                        case 3:
                            fontSize = 3;
                            break;
                    }
                    int oldFontSize = appSettings.getFontSize(); //旧的字体设置值来自appSettings
                    // An unchanged size is neither saved nor reported.
                    if(oldFontSize == fontSize){ //字体大小没改变
                        return;
                    }
                    appSettings.setFontSize(fontSize);
                    if(listener != null && isActivityAlive()){
                        listener.onFontSizeChanged(fontSize);
                    }
                }
            });
            return view;
        }

        //设置自身leftIcon，rightIcon 图标
        @Override
        void refresh() {
            super.refresh();
            final boolean nightMode = ThemeConfig.isNightModeToggled();
            this.leftIcon.setImageResource(R.drawable.asmall_typebar_details);
            this.rightIcon.setImageResource(R.drawable.abig_typebar_details);

            rangeSeekbar.setNightMode(nightMode);

            // 设置拖动条属性
            rangeSeekbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rangeSeekbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    //由相应的字体大小定位拖动条位置
                    switch (appSettings.getFontSize()){
                        case 1:
                            rangeSeekbar.setSelection(0);
                            break;
                        case 2:
                            rangeSeekbar.setSelection(2);
                            break;
                        case 3:
                            rangeSeekbar.setSelection(3);
                            break;
                        default:
                            rangeSeekbar.setSelection(1);
                    }
                }
            });
        }
    }

    private enum DisplayItem {
        brightness, font
    }

    /**
     * The constructor sets leftIcon, rightIcon and contentLayout before calling createView, so
     * createView can use only those fields and the inflater it is given.
     */
    abstract class SettingPanel{
        protected ImageView leftIcon;
        protected ImageView rightIcon;
        protected FrameLayout contentLayout;
        protected int layoutRes = -1;
        protected View panelView;

        public SettingPanel(ImageView leftIcon, ImageView rightIcon, FrameLayout contentLayout, LayoutInflater inflater) {

            this.leftIcon = leftIcon;
            this.rightIcon = rightIcon;
            this.contentLayout = contentLayout;
            this.panelView = createView(inflater);
        }

        abstract View createView(LayoutInflater inflater);

        //刷新 leftIcon 和 rightIcon 图标
        void refresh(){

        }
    }

    // 此对话框不构建操作列表
    @Override
    protected void buildActionLists() {
    }

    @Override
    protected void applyNightMode(boolean nightMode) {
        super.applyNightMode(nightMode);
        //重新设置字体滑条、亮度滑条
        if(this.settingPanels != null && !this.settingPanels.isEmpty()){
            for(SettingPanel settingPanel:this.settingPanels){
                settingPanel.refresh();
            }
        }
    }
}
