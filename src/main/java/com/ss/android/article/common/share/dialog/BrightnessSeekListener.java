/*
 * Passes each progress change of the bar straight to the brightness of the activity that holds it.
 * Values under 5 are pushed back to 5 on the bar itself, so the screen never goes fully dark.
 * Touch start and stop do nothing.
 */
package com.ss.android.article.common.share.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import com.bytedance.common.utility.display.BrightnessUtils;

/**
 * Applies the brightness bar to the screen while it is dragged, never below 5.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final DetailActionDialog.BrightnessSettingItem item;

    BrightnessSeekListener(DetailActionDialog.BrightnessSettingItem item) {
        this.item = item;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < 5) {
            // setProgress can call this listener again with 5, which then passes the check.
            item.brightnessSeekBar.setProgress(5);
            progress = 5;
        }
        Context context = seekBar.getContext();
        // BrightnessUtils.setBrightness takes an Activity, so this skips when the bar lives in
        // another kind of context or the activity is finishing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            BrightnessUtils.setBrightness((Activity) context, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
