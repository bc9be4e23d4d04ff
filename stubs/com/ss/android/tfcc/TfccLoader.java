// Stand-in for the maker's page-data encryption library: how it loads its native code.
package com.ss.android.tfcc;

public class TfccLoader {
    private static volatile LibraryLoader sLoader;

    public interface LibraryLoader {
        void loadLibrary(String path);
    }

    public static void setLibraryLoader(LibraryLoader loader) {
        sLoader = loader;
    }
}
