/*
 * Shows one call-to-action button for a feed ad and acts on its clicks according to the ad's type.
 * bindAdWithRef checks the ad, fills in default button text, then shows or hides the button. For
 * "app" ads it also creates or rebinds an AdDownloadTask, which hideButton later unbinds.
 * handleClick sends "app" clicks to that task, "action" clicks to a phone call and "web" clicks to
 * a landing page, logging events along the way. Subclasses can change the layout, the interactive
 * and special-style flags, and the event name through protected hooks.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.ad.feed.AdModel;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.ad.core.AdData;
import com.ss.android.ad.core.AdEventSender;
import com.ss.android.article.base.app.AppComponents;
import com.ss.android.article.base.feature.call.PhoneCallHelper;
import com.ss.android.article.base.feature.download.AdDownloadTask;
import com.ss.android.article.wenda.R;
import com.ss.android.common.ad.MobAdClickCombiner;

import java.lang.ref.WeakReference;

public class AdButtonLayout extends RelativeLayout {

    protected AdModel adModel;
    protected boolean darkTheme = false;
    protected boolean overlayMode = false;

    /**
     * getTargetContext prefers this weakly held context while it is still alive, and otherwise
     * falls back to the view's own context.
     */
    protected WeakReference<Context> contextRef;
    protected Context context;

    private AdDownloadTask downloadTask;

    protected RelativeLayout buttonLayout = null;
    protected ProgressBar progressBar = null;
    protected TextView labelView = null;
    private boolean cellFlag = false;
    private boolean contextSet = false;

    final OnClickListener clickListener = new AdButtonClickListener(this);

    public AdButtonLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AdButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        if (buttonLayout == null) {
            // With a root given, inflate attaches the layout to this view and returns the root, so
            // buttonLayout is this view itself. The null check limits the inflation to one time.
            buttonLayout = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getInflateLayoutId(), this);
            buttonLayout.setOnClickListener(clickListener);
            progressBar = (ProgressBar) buttonLayout.findViewById(R.id.btn_ad_progress_bar);
            labelView = (TextView) buttonLayout.findViewById(R.id.btn_ad_tv);
        }
    }

    public void setContextRef(WeakReference<Context> contextRef) {
        // The flag is set even when the reference is null or already cleared, and in that case the
        // earlier contextRef is kept.
        contextSet = true;
        if (null != contextRef && contextRef.get() != null) {
            this.contextRef = contextRef;
        }
    }

    protected int getInflateLayoutId() {
        return R.layout.button_ad_layout;
    }

    public boolean bindAd(AdData adData) {
        // With no cell and showInteractive false, an interactive layout hides ads whose
        // buttonStyle is 1.
        return bindAdWithRef(null, adData, false);
    }

    public boolean bindAdWithRef(CellRef ref, AdData adData, boolean showInteractive) {
        boolean isApplied = false;
        // The instanceof test also rejects null, and ads with an id of 0 or less are hidden as
        // well.
        if (adData == null || !(adData instanceof AdModel)) {
            hideButton();
            return false;
        }

        if (adData.id <= 0) {
            hideButton();
            return false;
        }

        if (ref != null) {
            cellFlag = ref.cellFlag;
        }

        adModel = (AdModel) adData;

        // On interactive layouts, showInteractive must match buttonStyle == 1. For example, false
        // with style 1 or true with style 2 hides the button. Non-interactive subclasses skip both
        // checks.
        if (isInteractive() && !showInteractive && adModel.buttonStyle == 1) {
            hideButton();
            return false;
        } else if (isInteractive() && showInteractive && adModel.buttonStyle != 1) {
            hideButton();
            return false;
        }

        // The default text is written into the model itself, so later binds of the same model keep
        // it. Types other than these three keep empty text.
        if (StringUtils.isEmpty(adModel.buttonText)) {
            if ("app".equals(adModel.type)) {
                adModel.buttonText = context.getResources().getString(R.string.download_now);
            } else if ("action".equals(adModel.type)) {
                adModel.buttonText = context.getResources().getString(R.string.call_now);
            } else if ("web".equals(adModel.type)) {
                adModel.buttonText = context.getResources().getString(R.string.ad_label_detail);
            }
        }

        if (adModel.buttonStyle == 1) {
            labelView.setTextColor(context.getResources().getColor(R.color.ssxinzi6));
        }

        // Interactive buttons that are not style 1 get a 6dp right padding, which hideButton
        // resets to 0.
        if (isInteractive() && adModel.buttonStyle != 1) {
            int padding = (int)UIUtils.dip2Px(context, 6);
            setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
        }

        showButton();
        isApplied = true;

        // The download task is started only after the button is shown, and only for app ads.
        if ("app".equals(adModel.type)) {
            startDownload();
        }

        return isApplied;
    }

    protected void showButton() {
        UIUtils.setText(labelView, adModel.buttonText);
        UIUtils.setViewVisibility(buttonLayout, View.VISIBLE);

        AppComponents.getInstance().getAdSettings();

        // The default background is applied only to non-interactive layouts or style 1 buttons.
        if (!isInteractive()
            || adModel.buttonStyle == 1) {
            buttonLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ad_action_btn_begin_bg));
        }

        UIUtils.setViewVisibility(labelView, View.VISIBLE);

        // App ads show the progress bar, call ads hide it and reset it to 0, and web ads leave it
        // as it was.
        if ("app".equals(adModel.type)) {
            UIUtils.setViewVisibility(progressBar, View.VISIBLE);
        } else if ("action".equals(adModel.type)) {
            UIUtils.setViewVisibility(progressBar, View.GONE);
            progressBar.setProgress(0);
        }
    }

    public void hideButton() {
        // INVISIBLE keeps the button's space in the layout while hiding it.
        UIUtils.setViewVisibility(buttonLayout, View.INVISIBLE);
        UIUtils.setViewVisibility(labelView, View.GONE);
        UIUtils.setViewVisibility(progressBar, View.GONE);

        if (downloadTask != null) {
            downloadTask.unbind();
        }

        setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
    }

    public void setLabelVisible(Boolean visible) {
        if (visible) {
            UIUtils.setViewVisibility(labelView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(labelView, View.GONE);
        }
    }

    public void setIsInFeed(boolean isInFeed) {}

    /**
     * The source is 3 for the special style, 1 for interactive and 2 otherwise. The base class
     * gives 1.
     */
    public void startDownload() {
        int source;
        if (isSpecialStyle()) {
            source = 3;
        } else if (isInteractive()) {
            source = 1;
        } else {
            source = 2;
        }

        adModel.actionTimestamp = System.currentTimeMillis();
        // A new task is made only when there is none or it belongs to another ad id. Otherwise the
        // existing task is rebound, undoing hideButton's unbind.
        if (downloadTask == null || downloadTask.getAdId() != adModel.id) {
            downloadTask = new AdDownloadTask(
                getTargetContext(),
                adModel,
                source,
                new AdButtonCallback(this)
            );
        } else {
            downloadTask.rebind();
        }
    }

    final void handleClick() {
        // Clicks before any successful bind do nothing.
        if (adModel == null) {
            return;
        }

        if ("app".equals(adModel.type)) {
            dispatchDownloadAction(2);
        } else if ("action".equals(adModel.type)) {
            handleCallAction();
        } else if ("web".equals(adModel.type)) {
            handleWebAction();
        }
    }

    protected void dispatchDownloadAction(int eventSource) {
        adModel.actionTimestamp = System.currentTimeMillis();
        // If no task exists, for example because the bound ad is not an app ad, the click only
        // updates the timestamp.
        if (downloadTask != null) {
            downloadTask.handleClick(eventSource);
        }
    }

    protected boolean isSpecialStyle() {
        return false;
    }

    protected void handleCallAction() {
        // The interactive click event is sent before the phone number is checked, so it is logged
        // even when no call follows.
        if (isInteractive()) {
            AdData.sendEvent(context, getEventName(), "click", adModel, 2, 2);
        }

        // Only actionType 1 places a call, and every other value returns without further action.
        switch (adModel.actionType) {
            case 1:
                if (StringUtils.isEmpty(adModel.phoneNumber)) {
                    return;
                }
                PhoneCallHelper.startCall(
                    getContext(),
                    adModel.label,
                    adModel.phoneNumber,
                    1,
                    adModel.id,
                    adModel.logExtra
                );
                MobAdClickCombiner.onAdEvent(
                    context,
                    getEventName(),
                    "click_call",
                    adModel.id,
                    adModel.actionType,
                    adModel.logExtra,
                    2
                );
                break;
            default:
              return;
        }
    }

    protected void handleWebAction() {
        // Interactive layouts log two click events, and others log one landing-page click. The
        // landing page is then opened in either case.
        if (isInteractive()) {
            AdData.sendEvent(context, getEventName(), "click", adModel, 0, 2);
            MobAdClickCombiner.onAdEvent(context, getEventName(), "ad_click", adModel.id, 0, adModel.logExtra, 2);
        } else {
            MobAdClickCombiner.onAdEvent(context, getEventName(), "click_landingpage", adModel.id, 0, adModel.logExtra, 1);
        }

        AdEventSender.AdEventParams params = new AdEventSender.AdEventParams(
            context,
            "embeded_ad",
            null,
            adModel.id,
            adModel.logExtra
        );

        AdEventSender.openLandingPage(
            getTargetContext(),
            adModel.openUrl,
            adModel.webUrl,
            adModel.webTitle,
            adModel.webOrientation,
            true,
            params
        );
    }

    protected boolean isInteractive() {
        return true;
    }

    protected Context getTargetContext() {
        // Falls back to the view's context when no reference was set or its context has been
        // collected.
        return contextRef != null && contextRef.get() != null ? contextRef.get() : context;
    }

    protected String getEventName() {
        // Unknown ad types map to an empty event name.
        return "app".equals(adModel.type) ? "feed_download_ad"
            : "action".equals(adModel.type) ? "feed_call"
            : "web".equals(adModel.type) ? "embeded_ad"
            : "";
    }

    protected void applyOverlayMode(boolean overlay) {
        // Acts only when the mode changes. Overlay shows the progress bar and makes the label
        // background transparent.
        if (overlayMode != overlay) {
            overlayMode = overlay;
            UIUtils.setViewVisibility(progressBar, overlay ? View.VISIBLE : View.GONE);
            if (overlay) {
                labelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            } else {
                labelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_ad_button_bg));
            }
        }
    }

    public void setDarkTheme(boolean dark) {
        // Acts only when the flag changes, then re-applies the label color, the background
        // matching overlayMode, and the progress drawable.
        if (darkTheme != dark) {
            darkTheme = dark;
            if (labelView != null) {
                labelView.setTextColor(context.getResources().getColor(R.color.ssxinzi8));
                if (overlayMode) {
                    labelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
                } else {
                    labelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_ad_button_bg));
                }
            }
            if (progressBar != null) {
                Drawable progressDrawable = context.getResources().getDrawable(R.drawable.video_ad_button_progress_bg);
                progressBar.setProgressDrawable(progressDrawable);
                Rect bounds = progressBar.getProgressDrawable().getBounds();
                progressBar.getProgressDrawable().setBounds(bounds);
            }
        }
    }
}
