// Stand-in for the maker's utility library: loads a native library without letting a failure crash.
package com.bytedance.common.utility.tools;

import android.content.Context;
import android.util.Log;

public class SafelyLibraryLoader {

    /**
     * True when the library was loaded; false when it is missing or could not be loaded.
     */
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Log.w("SafelyLibraryLoader", "can't load " + name + ": " + t);
            return false;
        }
    }
}
