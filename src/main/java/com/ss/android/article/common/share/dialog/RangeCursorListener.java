/*
 * Turns the font bar's cursor position into the stored font-size code and writes it to the
 * MediaAppData singleton. The text argument is ignored.
 */
package com.ss.android.article.common.share.dialog;

import com.ss.android.newmedia.MediaAppData;
import com.ss.android.share.common.share.ui.RangeSeekbar;

/**
 * Stores the font size picked on the font bar: cursor 0 is size 1, 1 is 0, 2 is 2, 3 is 3.
 */
class RangeCursorListener implements RangeSeekbar.OnCursorChangeListener {
    private final DetailActionDialog.FontSettingItem item;

    RangeCursorListener(DetailActionDialog.FontSettingItem item) {
        this.item = item;
    }

    @Override
    public void onCursorChanged(int type, String text) {
        // The default 0 covers cursor 1 and any unexpected value; for example, 7 also stores 0.
        int fontSize = 0;
        switch (type) {
            case 0:
                fontSize = 1;
                break;
            case 2:
                fontSize = 2;
                break;
            case 3:
                fontSize = 3;
                break;
            default:
                break;
        }
        MediaAppData appData = MediaAppData.getInstance();
        // Writes only on a real change, so repeated events for the same position store nothing.
        if (appData.getFontSize() != fontSize) {
            appData.setFontSize(fontSize);
        }
    }
}
