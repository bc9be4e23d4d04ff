// Stand-in for the maker's multidex installer: on this host all classes are on one class path, so there is no secondary dex to install.
package com.bytedance.components.multidex;

import android.content.Context;

public class MultiDexInstaller {
    public static void install(Context context) {
    }
}
