// Stand-in for the maker's router library: resolves route urls to activities and starts them.
package com.bytedance.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.router.annotation.RouteUri;
import com.bytedance.router.util.Logger2;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Routes are keyed "//host/path"; a url's scheme, query and fragment do not take part in the
 * lookup, so "//feedback", "sslocal://feedback" and "snssdk1165://feedback?x=1" open the same
 * activity. The table is built once, from the generated initializers in
 * com.bytedance.router.generator.mapping (each one's init(Map) puts route -> activity class name)
 * and then from the @RouteUri values of the activities the manifest declares, which do not
 * replace a generated entry.
 */
public class SmartRouter {
    private static final String MAPPING_PACKAGE = "com.bytedance.router.generator.mapping";
    private static final String MAPPING_PREFIX = "SmartrouterIniter_";

    private static Map<String, String> sRoutes;

    public static Route buildRoute(Context context, String url) {
        return new Route(context, url);
    }

    public static RouterBundle smartBundle(Bundle bundle) {
        return new RouterBundle(bundle);
    }

    public static boolean isSmartIntent(Intent intent) {
        return intent instanceof SmartIntent;
    }

    public static Intent smartIntent(Intent intent) {
        if (intent == null || intent instanceof SmartIntent) {
            return intent;
        }
        return new SmartIntent(intent);
    }

    static String routeKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical() || TextUtils.isEmpty(uri.getAuthority())) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || "/".equals(path)) {
            path = "";
        }
        return "//" + uri.getAuthority() + path;
    }

    private static synchronized Map<String, String> routes(Context context) {
        if (sRoutes == null) {
            Map<String, String> routes = new HashMap<>();
            for (String className : findMappingClasses(context)) {
                try {
                    Class<?> cls = Class.forName(className);
                    // The initializers implement the router's mapping interface: init(Map<String, String>).
                    cls.getMethod("init", Map.class).invoke(cls.newInstance(), routes);
                } catch (Throwable e) {
                    Logger2.error("mapping " + className + " failed: " + e);
                }
            }
            addAnnotatedActivities(context, routes);
            sRoutes = routes;
        }
        return sRoutes;
    }

    private static List<String> findMappingClasses(Context context) {
        List<String> names = new ArrayList<>();
        String dir = MAPPING_PACKAGE.replace('.', '/');
        try {
            Enumeration<URL> urls = SmartRouter.class.getClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(url.toURI()).list();
                    if (files != null) {
                        for (String file : files) {
                            addMappingName(names, file);
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                            addMappingName(names, entry.substring(dir.length() + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn("mapping scan failed: " + e);
        }
        if (names.isEmpty() && context != null) {
            // Packaged as dex, the classes are listed from the app's own code file.
            try {
                @SuppressWarnings("deprecation")
                dalvik.system.DexFile dex = new dalvik.system.DexFile(context.getPackageCodePath());
                Enumeration<String> entries = dex.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement();
                    if (name.startsWith(MAPPING_PACKAGE + "." + MAPPING_PREFIX) && name.indexOf('$') < 0) {
                        names.add(name);
                    }
                }
            } catch (Throwable e) {
                Logger2.warn("mapping dex scan failed: " + e);
            }
        }
        return names;
    }

    private static void addMappingName(List<String> names, String file) {
        if (file.startsWith(MAPPING_PREFIX) && file.endsWith(".class") && file.indexOf('$') < 0) {
            names.add(MAPPING_PACKAGE + "." + file.substring(0, file.length() - ".class".length()));
        }
    }

    private static void addAnnotatedActivities(Context context, Map<String, String> routes) {
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                RouteUri routeUri;
                try {
                    routeUri = Class.forName(activity.name).getAnnotation(RouteUri.class);
                } catch (Throwable e) {
                    continue;
                }
                if (routeUri == null) {
                    continue;
                }
                for (String url : routeUri.value()) {
                    String key = routeKey(url);
                    if (key != null && !routes.containsKey(key)) {
                        routes.put(key, activity.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn("package not found: " + e);
        }
    }

    static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return null;
    }

    /**
     * One route to open: the url's query parameters become string extras, and withParam values
     * are put after them with their own types, so a withParam replaces a query parameter of the
     * same name.
     */
    public static final class Route {
        private final Context mContext;
        private final String mUrl;
        private final Bundle mParams = new Bundle();

        Route(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        public Route withParam(String key, String value) {
            mParams.putString(key, value);
            return this;
        }

        public Route withParam(String key, boolean value) {
            mParams.putBoolean(key, value);
            return this;
        }

        /**
         * Null when the url has no host or no activity is registered for it.
         */
        public Intent buildIntent() {
            if (mContext == null) {
                return null;
            }
            String key = routeKey(mUrl);
            String className = key != null ? routes(mContext.getApplicationContext()).get(key) : null;
            if (className == null) {
                Logger2.warn("no route for " + mUrl);
                return null;
            }
            Intent intent = new Intent();
            intent.setClassName(mContext, className);
            Uri uri = Uri.parse(mUrl);
            for (String name : uri.getQueryParameterNames()) {
                if (!TextUtils.isEmpty(name)) {
                    String value = uri.getQueryParameter(name);
                    intent.putExtra(name, value != null ? value : "");
                }
            }
            intent.putExtras(mParams);
            return intent;
        }

        public void open() {
            Intent intent = buildIntent();
            if (intent == null) {
                return;
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Reads extras that came in as url strings with the type the reader asks for.
     */
    private static final class SmartIntent extends Intent {
        SmartIntent(Intent intent) {
            super(intent);
        }

        @Override
        public String getStringExtra(String name) {
            Object value = extra(name);
            return value == null || value instanceof String ? (String) value : String.valueOf(value);
        }

        @Override
        public int getIntExtra(String name, int defaultValue) {
            Long value = toLong(extra(name));
            return value != null ? value.intValue() : defaultValue;
        }

        @Override
        public long getLongExtra(String name, long defaultValue) {
            Long value = toLong(extra(name));
            return value != null ? value : defaultValue;
        }

        @Override
        public boolean getBooleanExtra(String name, boolean defaultValue) {
            Boolean value = toBoolean(extra(name));
            return value != null ? value : defaultValue;
        }

        private Object extra(String name) {
            Bundle extras = getExtras();
            return extras != null ? extras.get(name) : null;
        }
    }
}
