/*
 * Loads the agreement dialog's settings once per process and exposes them through getters. The
 * private constructor first reads id-keyed strings from the app's own package file and a
 * properties file from assets. It then parses the string stored under one fixed id as JSON into a
 * UserAgreementConfig. getInstance builds the object lazily with double-checked locking, so all
 * loading happens on the first call.
 */
package com.ss.android.permission;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.usergrowth.ApkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments: 隐私弹窗逻辑管理类
 */
public class LaunchPermissionManager {

    private UserAgreementConfig config;
    /**
     * Volatile, so a thread that sees a non-null value outside the lock also sees the fully
     * constructed object.
     */
    private static volatile LaunchPermissionManager instance;
    private Context context;
    private Properties properties;

    // 存放从apk中读取的配置
    private Map<Integer, String> packageConfigs = new HashMap<>();

    /**
     * The order matters: getConfigJson reads packageConfigs, so loadPackageConfigs must run before
     * config is parsed.
     */
    private LaunchPermissionManager(Context context) {
        this.context = context;

        // 初始化apk内部配置
        loadPackageConfigs();
        // 初始化打包内部配置
        loadProperties();

        // config is never null after construction; with no usable JSON, parseConfig falls back to
        // its defaults.
        config = new UserAgreementConfig();
        // 1903654774 是用户协议配置在apk配置中的key
        config.parseConfig(context.getApplicationContext(), getConfigJson(Integer.valueOf(1903654774)));
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static LaunchPermissionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LaunchPermissionManager.class) {
                if (instance == null) {
                    instance = new LaunchPermissionManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isShowCheckBox() {
        return config.showCheckBox;
    }

    private void loadPackageConfigs(){
        // 加载apk内部配置
        packageConfigs = ApkUtil.readIdValues(context.getPackageCodePath());
    }

    private void loadProperties() {
        try {
            properties = new Properties();
            // try-with-resources closes the stream; if the asset is missing, properties stays
            // empty and only a stack trace is printed.
            try (InputStream in = this.context.getApplicationContext().getAssets().open("ss.properties")) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the map is null or empty, when the key is absent, when the value is empty,
     * or when the value is not valid JSON.
     */
    private JSONObject getConfigJson(Integer key) {

        if (packageConfigs == null || packageConfigs.size() == 0) {
            // 无配置
            return null;
        }

        if (!packageConfigs.containsKey(key)) {
            return null;
        }

        String config = packageConfigs.get(key);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        JSONObject result = null;
        try {
            result = new JSONObject(config);
        } catch (JSONException e) {
        }
        return result;
    }

    public String getUserAgreementContent() {
        return config.userAgreementContent;
    }

    public String getUserAgreementTitle() {
        return config.userAgreementTitle;
    }

    public boolean isDebug() {
        return config.debugEnabled;
    }

    public String getUserAgreementType() {
        return config.userAgreementType;
    }
}
