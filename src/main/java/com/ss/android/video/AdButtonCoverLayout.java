/*
 * Ad call-to-action button laid over a video. Binding an ad model fills in a default label from
 * the ad type, then either starts a download or shows the button. Its overrides handle phone-call
 * and web clicks and report them under the "video_end_ad" event name. The base AdButtonLayout
 * calls these hooks, so bindAd must succeed first, since the click handlers read adModel without a
 * null check.
 */
package com.ss.android.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.model.ad.detail.AdModel;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.ad.model.AdData;
import com.ss.android.ad.model.AdEventSender;
import com.ss.android.article.base.feature.ad.AdPhoneCaller;
import com.ss.android.article.base.ui.AdButtonLayout;
import com.ss.android.article.wenda.R;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.newmedia.util.AdTrackUtils;

public class AdButtonCoverLayout extends AdButtonLayout {

    /**
     * Set through setIsInFeed and returned by isInteractive, which decides whether a call click
     * logs the generic click event.
     */
    private boolean inFeed = false;

    public AdButtonCoverLayout(Context context) {
        super(context);
    }

    public AdButtonCoverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdButtonCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showButton() {
        // Shows the label and the container together and resets the container to its normal
        // background.
        UIUtils.setText(labelView, adModel.buttonText);
        UIUtils.setViewVisibility(buttonLayout, View.VISIBLE);
        buttonLayout.setBackgroundResource(R.drawable.ad_cover_btn_begin_bg);
        UIUtils.setViewVisibility(labelView, View.VISIBLE);
    }

    @Override
    public boolean bindAd(AdData adData) {
        // Rejects null data, data that is not an AdModel, and ids of zero or below, hiding the
        // button and returning false so the caller knows nothing was bound.
        if ((adData == null) || !(adData instanceof AdModel)) {
            hideButton();
            return false;
        }
        if(adData.id <= 0) {
            hideButton();
            return false;
        }
        adModel = (AdModel) adData;
        // A server-supplied label is kept; only an empty one gets a default. An unknown type
        // leaves the label empty.
        if (StringUtils.isEmpty(adModel.buttonText)) {
            if ("app".equals(adModel.type)) {
                adModel.buttonText = context.getResources().getString(R.string.download_now);
            } else if ("action".equals(adModel.type)) {
                adModel.buttonText = context.getResources().getString(R.string.call_now);
            } else if ("web".equals(adModel.type)) {
                adModel.buttonText = context.getResources().getString(R.string.ad_label_detail);
            }
        }
        // App ads go through the download flow rather than showButton.
        if ("app".equals(adModel.type)) {
            startDownload();
        } else {
            showButton();
        }
        return true;
    }

    @Override
    protected void handleCallAction() {
        // The generic click is logged only when interactive; the call-specific "click_call" event
        // below is sent regardless.
        if(isInteractive()) {
            MobAdClickCombiner.onAdEvent(context, getEventName(), "click", adModel.id, adModel.actionType, adModel.logExtra, 2);
        }
        // Only action type 1 (phone call) does anything. It also needs a non-empty phone number;
        // otherwise the click is ignored.
        switch (adModel.actionType) {
            // phone call action
            case 1: {
                if (!StringUtils.isEmpty(adModel.phoneNumber)) {
                    AdPhoneCaller.callPhone(getContext(), adModel.phoneKey, adModel.phoneNumber, 4, adModel.id, adModel.logExtra);
                    AdData.sendEvent(context, getEventName(), "click_call", adModel, 0L, 0);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void handleWebAction() {
        // Builds the click event that openWebUrl sends along with opening the ad's URL.
        AdEventSender.AdEventParams params = new AdEventSender.AdEventParams(context, getEventName(), "click", adModel.id, adModel.logExtra, 0);
        AdEventSender.openWebUrl(getTargetContext(), adModel.openUrl, adModel.webUrl,
                adModel.webTitle, adModel.orientation, true, params);
        // Third-party click tracking URLs are fired after the page is requested.
        AdTrackUtils.sendTrackUrls(adModel.clickTrackUrls, context, adModel.id, adModel.logExtra, true);
    }

    @Override
    protected int getInflateLayoutId() {
        return R.layout.ad_button_cover_layout;
    }

    @Override
    protected void applyOverlayMode(boolean isOverlay) {
        // Overlay mode shows the progress bar on a transparent button. Normal mode hides it and
        // restores the cover background. Both use the same text colour.
        if(isOverlay) {
            UIUtils.setViewVisibility(progressBar, View.VISIBLE);
            labelView.setTextColor(getResources().getColor(R.color.ssxinzi7));
            UIUtils.setViewBackground(buttonLayout, R.color.transparent);
        } else {
            UIUtils.setViewVisibility(progressBar, View.GONE);
            labelView.setTextColor(getResources().getColor(R.color.ssxinzi7));
            UIUtils.setViewBackground(buttonLayout, R.drawable.ad_cover_btn_begin_bg);
        }
    }

    /**
     * Left empty, so the cover keeps one look whatever the theme.
     */
    @Override
    public void setDarkTheme(boolean isDarkTheme) {
    }

    @Override
    public void setIsInFeed(boolean inFeed) {
        this.inFeed = inFeed;
    }

    @Override
    protected boolean isSpecialStyle() {
        return true;
    }

    @Override
    protected boolean isInteractive() {
        return inFeed;
    }

    @Override
    protected String getEventName() {
        return "video_end_ad";
    }
}
