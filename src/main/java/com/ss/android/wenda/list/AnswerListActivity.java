/*
 * Hosts the answer list screen: onCreate inflates the layout and places a new AnswerListFragment
 * in fragment_container, and the activity then handles back presses, stay-time tracking and the
 * extra JSON sent with its events. Stay-time tracking follows mAllowSlide, which setAllowSlide can
 * turn off but each onResume turns back on.
 */
package com.ss.android.wenda.list;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.article.base.feature.ugc.StayTimeActivity;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.wenda.R;
import com.ss.android.wenda.list.ui.AnswerListFragment;

import org.json.JSONException;
import org.json.JSONObject;

@RouteUri({"//answer_list", "//wenda_list"})
public class AnswerListActivity extends StayTimeActivity {
    // Static, so every instance shares one map, and getRouteParams hands out the map itself rather
    // than a copy.
    private static ArrayMap<String, String> sRouteParams = new ArrayMap<>();
    private boolean mAllowSlide = true;

    public static ArrayMap<String, String> getRouteParams() {
        return sRouteParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.answer_list_activity);
        getWindow().setBackgroundDrawable(null);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of it being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AnswerListFragment()).commitAllowingStateLoss();
    }

    @Override
    protected boolean isStayTimeTracked() {
        return this.mAllowSlide;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.mAllowSlide) {
            this.mAllowSlide = true;
        }
    }

    @Override
    public JSONObject getExtJson() {
        JSONObject extJson = super.getExtJson();
        // optString yields an empty string when question_id is absent, so the copy is skipped; for
        // question_id "42", group_id also becomes "42".
        String questionId = extJson.optString("question_id");
        if (!TextUtils.isEmpty(questionId)) {
            try {
                extJson.put("group_id", questionId);
            } catch (JSONException e) {
                Logger.e(e.getMessage());
            }
        }
        return extJson;
    }

    public void setAllowSlide(boolean allowSlide) {
        this.mAllowSlide = allowSlide;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when the helper returns false, meaning no fragment consumed
        // the press.
        if (!BackStackHelper.handleBackPressed(getSupportFragmentManager())) {
            finish();
        }
    }
}
