// Stand-in for the maker's utility library: copies a labelled text to the system clipboard.
package com.bytedance.common.utility.clipboard;

import android.content.Context;

public class ClipboardHelper {

    public static void copyTo(Context context, String label, String text) {
        ClipboardCompat.setText(context, label, text);
    }
}
