package com.ss.android.account.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUriUtils {

    interface UriParser {
        Uri toUri(Context context, File file);
    }

    static class LegacyUriParser implements UriParser {

        @Override
        public Uri toUri(Context context, File file) {
            // A null file yields a null Uri rather than an exception.
            if (file == null) {
                return null;
            }
            return Uri.fromFile(file);
        }
    }

    static class FileProviderUriParser implements UriParser {

        @Override
        public Uri toUri(Context context, File file) {
            // A null Context or File yields null.
            if (context == null || file == null) {
                return null;

            } else {
                // An empty file is created first so the provider can produce a Uri for it. If
                // creation fails, an IllegalStateException is thrown instead of returning null.
                if (!file.exists()) {
                    try {
                        file.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IllegalStateException("UriParser parse error, the file can't create" + file.toString());
                    }

                }
                Uri uri = null;
                // Any failure from getUriForFile or the permission grant, such as a path outside
                // the provider's configured roots, is logged and turns into a null return.
                try {
                    // The authority string has to match a FileProvider declared in the app
                    // manifest, or getUriForFile fails.
                    uri = FileProvider.getUriForFile(context, "com.ss.android.wenda.uri.key", file);
                    grantInstallerPermission(context, uri);

                } catch (Throwable t) {
                    Log.e("UriParser", t.toString());
                }
                return uri;
            }
        }

        /**
         * Grants read access for the Uri to each package in installerPackages through the
         * application context, so that the installer app can open the file.
         */
        private static void grantInstallerPermission(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }

            // let the package installer read the file behind this Uri
            for (String packageName : installerPackages) {
                context.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    static UriParser uriParser;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uriParser = new LegacyUriParser();

        } else {
            uriParser = new FileProviderUriParser();
        }
    }

    /**
     * Packages given read access by grantInstallerPermission.
     */
    private static String[] installerPackages = {"com.google.android.packageinstaller"};

    public static Uri toUri(Context context, File file) {
        return uriParser.toUri(context, file);
    }
}
