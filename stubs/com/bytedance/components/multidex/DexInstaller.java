// Stand-in for the maker's multidex library. Under this host every class is on the class path, so
// there are no secondary dex files: install only records that the app's code is ready.
package com.bytedance.components.multidex;

import android.content.Context;

public class DexInstaller {
    public static volatile boolean installed = false;

    public static void install(Context context) {
        installed = true;
    }
}
