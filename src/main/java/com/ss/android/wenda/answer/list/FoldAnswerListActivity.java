/*
 * Shows the folded answer list. onCreate uses the same answer_list_activity layout and places a
 * FoldAnswerListFragment into fragment_container, with slide-back on and the window background
 * cleared. The static launch method is the entry point that builds the intent, and the status bar
 * uses the shared immersed config.
 */
package com.ss.android.wenda.answer.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.ss.android.wenda.list.ui.FoldAnswerListFragment;

/**
 * 回答折叠列表
 */

@RouteUri("//answer_list_more")
public class FoldAnswerListActivity extends SlideBackActivity{

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.answer_list_activity);
        getWindow().setBackgroundDrawable(null);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The commit may be dropped if state has already been saved, rather than throwing.
        ft.replace(R.id.fragment_container, new FoldAnswerListFragment()).commitAllowingStateLoss();
    }

    public static void launch(Context context, String qid, String extJson, String apiParam){
        // Returns without starting anything when the context is null or the qid is empty, so the
        // screen never opens without a question id.
        if (context == null || StringUtils.isEmpty(qid)){
            return;
        }
        Intent i = new Intent(context, FoldAnswerListActivity.class);
        i.putExtra("qid", qid);
        // The optional extras are added only when they are non-empty, so the receiving code finds
        // those keys absent instead of holding empty strings.
        if (!StringUtils.isEmpty(extJson)){
            i.putExtra("gd_ext_json", extJson);
        }
        if (!StringUtils.isEmpty(apiParam)){
            i.putExtra("api_param", apiParam);
        }
        context.startActivity(i);
    }
}
