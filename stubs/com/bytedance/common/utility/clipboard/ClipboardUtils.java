// Stand-in for the maker's utility library: copies text to the system clipboard.
package com.bytedance.common.utility.clipboard;

import android.content.Context;

public class ClipboardUtils {

    public static void copyText(Context context, CharSequence label, CharSequence text) {
        ClipboardCompat.setText(context, label, text);
    }
}
