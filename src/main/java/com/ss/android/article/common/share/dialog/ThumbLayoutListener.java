package com.ss.android.article.common.share.dialog;

import android.view.ViewTreeObserver;

import com.ss.android.newmedia.MediaAppData;

/**
 * Once the font bar is laid out, puts its cursor on the stored font size (the reverse of
 * RangeCursorListener's mapping) and stops listening.
 */
class ThumbLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final DetailActionDialog.FontSettingItem item;

    ThumbLayoutListener(DetailActionDialog.FontSettingItem item) {
        this.item = item;
    }

    @Override
    public void onGlobalLayout() {
        item.rangeSeekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        switch (MediaAppData.getInstance().getFontSize()) {
            case 1:
                item.rangeSeekBar.setSelection(0);
                break;
            case 2:
                item.rangeSeekBar.setSelection(2);
                break;
            case 3:
                item.rangeSeekBar.setSelection(3);
                break;
            default:
                item.rangeSeekBar.setSelection(1);
                break;
        }
    }
}
