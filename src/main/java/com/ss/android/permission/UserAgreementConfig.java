/*
 * Holds the consent dialog's settings, each with a default, and fills them from one JSON object.
 * parseConfig sets the fields in order, so any key that is absent keeps its default.
 */
package com.ss.android.permission;

import android.content.Context;

import com.ss.android.article.base.R;

import org.json.JSONObject;

/**
 * Comments: 用户隐私弹窗相关配置
 */
class UserAgreementConfig {
    public final String userAgreementTypeKey = "user_agreement_type";

    boolean showCheckBox = false;

    boolean showPushConfirmDialog = false;

    boolean existAppKillProcess = false;

    String userAgreementContent = "";

    String userAgreementTitle = "";

    boolean debugEnabled = false;

    /**
     * The default "3" makes LaunchPrivacyDialog use the centered layout with its restyled links.
     */
    String userAgreementType = "3";

    public void parseConfig(Context context, JSONObject configJson) {

        JSONObject json;

        // A null config is parsed as an empty object, so every opt call returns its fallback.
        if (configJson == null) {
            json = new JSONObject();
        } else {
            json = configJson;
        }

        try {
            showCheckBox = json.optBoolean("show_check_box", false);
            showPushConfirmDialog = json.optBoolean("show_push_confirm_dialog",
                false);
            existAppKillProcess = json.optBoolean("exist_app_kill_process", false);
            // The fallbacks come from string resources, so a non-null context is needed even when
            // the key is present.
            userAgreementContent = json.optString("user_agreement_content",
                context.getString(R.string.default_user_agreement_content));
            userAgreementTitle = json.optString("user_agreement_title",
                context.getString(R.string.default_user_agreement_title));
            debugEnabled = json.optBoolean("is_debug", false);
            // If anything above throws, the fields already set keep their new values and the rest
            // keep their defaults.
            userAgreementType = json.optString(userAgreementTypeKey, "3");
        } catch (Exception e) {
        }
    }
}
