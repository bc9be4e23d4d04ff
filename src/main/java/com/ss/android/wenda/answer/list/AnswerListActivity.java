/*
 * Hosts the answer list by placing an AnswerListFragment into fragment_container, with slide-back
 * enabled. The slideable field also drives isStayTimeTracked. Calling setSlideEnabled(false) turns
 * off both sliding and stay-time tracking, and the next onResume turns both back on. getExtJson
 * copies question_id into group_id. Back presses go first to BackStackHelper, and the activity
 * finishes only when the helper does not consume them.
 */
package com.ss.android.wenda.answer.list;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.ugc.StayTimeActivity;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.wenda.list.ui.AnswerListFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListActivity extends StayTimeActivity {
    private boolean slideable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.answer_list_activity);

        // Clearing the window background means nothing is drawn behind the layout.
        getWindow().setBackgroundDrawable(null);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the risk of the transaction not being restored.
        ft.replace(R.id.fragment_container, new AnswerListFragment()).commitAllowingStateLoss();
    }

    @Override
    protected boolean isStayTimeTracked() {
        return slideable;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!slideable) {
            slideable = true;
            setSlideable(true);
        }
    }

    @Override
    public JSONObject getExtJson() {
        JSONObject json = super.getExtJson();
        // optString returns an empty string when the key is missing, so the isEmpty check skips
        // that case; {"question_id":"42"} gains "group_id":"42".
        String questionId = json.optString("question_id");
        if(!TextUtils.isEmpty(questionId)) {
            try {
                json.put("group_id", questionId);
            } catch (JSONException e) {
                Logger.e(e.getMessage());
            }
        }
        return json;
    }

    /**
     * Also sets the stay-time tracking flag, because isStayTimeTracked returns this same field.
     */
    public void setSlideEnabled(boolean enable) {
        this.slideable = enable;
        setSlideable(enable);
    }

    @Override
    public void onBackPressed() {
        if(BackStackHelper.handleBackPressed(getSupportFragmentManager())) {
            return;
        } else {
            finish();
        }
    }
}
