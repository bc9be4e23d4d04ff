/*
 * A base activity that measures how long the page is in the foreground and reports it once, as a
 * stay_page event, when the activity is destroyed. Foreground time is added up across resume and
 * pause pairs in stayTime. The event's extra fields come from getExtJson, which parses the
 * intent's gd_ext_json string or falls back to its enter_from value. A subclass can turn the
 * timing off by overriding isStayTimeTracked; the event is then still sent, with a stay_time of 0.
 */
package com.ss.android.article.base.feature.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.common.HandleSchemaBackActivity;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.businessinterface.log.LogExtraGetter;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StayTimeActivity extends HandleSchemaBackActivity implements LogExtraGetter {
    protected long enterTime;
    protected long resumeTime;
    protected long stayTime;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterTime = System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Resets enterTime when the activity is reused for a new intent; stayTime is not reset, so
        // time from earlier intents is still counted.
        enterTime = System.currentTimeMillis();
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isStayTimeTracked()) {
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isStayTimeTracked()) {
            // Adds the span since the matching onResume; for example, resumed at 1000 ms and
            // paused at 4500 ms adds 3500 ms, and repeated cycles add up.
            stayTime += System.currentTimeMillis() - resumeTime;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportStayTime();
    }

    private void reportStayTime() {
        // If put throws, the event is still sent without stay_time; stayTime is set back to zero
        // after each report.
        final JSONObject jsonObject = getExtJson();
        try {
            jsonObject.put("stay_time", stayTime);
        } catch (JSONException e) {
            // ignore
        }
        AppLogNewUtils.onEventV3("stay_page", jsonObject);
        stayTime = 0;
    }

    @Override
    public JSONObject getExtJson() {
        // Never returns null: a missing intent, an unparsable gd_ext_json or any exception gives a
        // new or partly filled object. For example, a gd_ext_json of {"a":1} is used as it is,
        // while an empty one builds an object holding the intent's enter_from.
        if (getIntent() == null) {
            return new JSONObject();
        }

        final Intent intent = getIntent();
        final String extJsonStr = intent.getStringExtra("gd_ext_json");
        JSONObject extJson = null;

        try {
            if (!TextUtils.isEmpty(extJsonStr)) {
                extJson = new JSONObject(extJsonStr);
            } else {
                extJson = new JSONObject();
                extJson.put("enter_from", intent.getStringExtra("enter_from"));
            }
        } catch (Exception e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return extJson == null ? new JSONObject() : extJson;
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    /**
     * 是否需要累计停留时间，默认为true
     * 如果返回false，则不累计stay_time
     * @return 是否进行此项统计
     */
    protected boolean isStayTimeTracked(){
        return true;
    }

}
