/*
 * Implements the Wenda dependency interface, building Intents that open the question-and-answer
 * activities and returning report options for answers and questions. Report options come from a
 * WdSettingHelper cached in the instance and rebuilt only when the settings string passed in
 * differs from the one it was built with. The instance is stateful, so repeated calls with the
 * same settings reuse one parsed helper.
 */
package com.ss.android.wenda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.article.base.app.setting.WdSettingHelper;
import com.ss.android.article.common.depend.WendaDepend;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.newmedia.activity.social.ReportItem;
import com.ss.android.wenda.answer.detail2.NewAnswerDetailActivity2;
import com.ss.android.wenda.answer.editor.AnswerEditorActivity;
import com.ss.android.wenda.answer.list.AnswerListActivity;
import com.ss.android.wenda.answer.list.FoldAnswerListActivity;
import com.ss.android.wenda.tiwen.TiWenActivity;

import java.util.List;

public class WendaDependImpl implements WendaDepend {
    /**
     * Lazily created and replaced by wDsettingHelperConditionEnsure; every report-option lookup
     * must call that method first.
     */
    private WdSettingHelper mWdSettingHelper;
    @Override
    public Intent createAnswerListIntent(Context context) {
        return new Intent(context, AnswerListActivity.class);
    }

    @Override
    public Intent createAnswerEditorIntent(Context context) {
        return new Intent(context, AnswerEditorActivity.class);
    }

    @Override
    public Intent createFoldAnswerListIntent(Context context) {
        return new Intent(context, FoldAnswerListActivity.class);
    }

    @Override
    public Intent createTiWenIntent(Context context) {
        return new Intent(context, TiWenActivity.class);
    }

    @Override
    public List<ReportItem> getAnswerReportOptions(String clientSettings) {
        // Both report lookups share one helper, so alternating settings strings rebuild it on each
        // call.
        wDsettingHelperConditionEnsure(clientSettings);
        return mWdSettingHelper.getReportOptions("report_answer_settings");
    }

    @Override
    public List<ReportItem> getQuestionReportOptions(String clientSettings) {
        wDsettingHelperConditionEnsure(clientSettings);
        return mWdSettingHelper.getReportOptions("report_question_settings");
    }

    @Override
    public Intent createAnswerDetailIntent2(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewAnswerDetailActivity2.class);
        // A null bundle gives an Intent with no extras rather than failing.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    public Intent createWendaRootIntent(Context context) {
        return new Intent(context, WDRootActivity.class);
    }

    public Intent createWendaRootIntent(Context context, String customFragment) {
        Intent intent = new Intent(context, WDRootActivity.class);
        // The activity reads the "fragment" extra; a null customFragment is stored as a null
        // extra.
        intent.putExtra("fragment", customFragment);
        return intent;
    }

    // Recreates the settings helper when none exists or the settings string changed
    private void wDsettingHelperConditionEnsure(String clientSettings) {
        // Treats a missing helper or a null stored string as empty. Equality is checked on the
        // cached side, so a null clientSettings never equals it and always rebuilds the helper.
        String cachedClientSettings = (mWdSettingHelper != null) ? mWdSettingHelper.getClientSettings() : "";
        if (cachedClientSettings == null) cachedClientSettings = "";
        if (mWdSettingHelper == null || !cachedClientSettings.equals(clientSettings)) {
            mWdSettingHelper = new WdSettingHelper(clientSettings);
        }
    }
}
