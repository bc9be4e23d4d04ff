package com.bytedance.common.plugin.framework.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin the server asks to remove. It equals the PluginItem of the same package, so it can
 * take that item out of a set.
 */
public class DeletePluginItem extends PluginItem {

    public static DeletePluginItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String packageName = json.optString(KEY_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        DeletePluginItem item = new DeletePluginItem();
        item.packageName = packageName;
        item.pluginName = packageName;
        item.versionCode = json.optInt(KEY_VERSION_CODE);
        return item;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_PACKAGE_NAME, packageName);
        json.put(KEY_VERSION_CODE, versionCode);
        return json;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(packageName);
    }

    /**
     * A repeated request for the same version adds nothing new.
     */
    public boolean shouldStay(DeletePluginItem known) {
        return known == null || versionCode != known.versionCode;
    }

    @Override
    protected String getPrefsKey() {
        return "plugin_delete_" + packageName;
    }
}
