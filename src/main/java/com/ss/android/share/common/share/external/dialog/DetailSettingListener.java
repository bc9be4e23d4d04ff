/*
 * Gets drag direction (+1, -1, 0) and newly chosen font size from the detail settings dialog.
 */
package com.ss.android.share.common.share.external.dialog;

import com.ss.android.share.common.share.entry.ShareItemClickListener;

public interface DetailSettingListener extends ShareItemClickListener {
    public void onBrightnessChanged(int direction);
    public void onFontSizeChanged(int fontSize);
}
