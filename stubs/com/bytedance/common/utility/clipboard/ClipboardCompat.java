// Stand-in for the maker's utility library: copies text to the system clipboard.
package com.bytedance.common.utility.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardCompat {

    public static void setText(Context context, CharSequence label, CharSequence text) {
        if (context == null) {
            return;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText(label, text));
            }
        } catch (Exception e) {
        }
    }
}
