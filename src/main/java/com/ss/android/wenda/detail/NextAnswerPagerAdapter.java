/*
 * Gives a ViewPager one answer detail fragment per entry in a shared list of next answers. Callers
 * change the list returned by getAnswerDetails and must tell the adapter of the change; getCount
 * follows its size. Each fragment takes its arguments from a route intent built from that entry's
 * schema, or only the ansid when no route matches.
 */
package com.ss.android.wenda.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bytedance.router.SmartRouter;
import com.ss.android.wenda.api.entity.detail.NextAnswerDetail;
import com.ss.android.wenda.detail.answer.AnswerDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class NextAnswerPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    private List<NextAnswerDetail> answerDetails = new ArrayList<>();

    public NextAnswerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change what the adapter
     * shows.
     */
    public List<NextAnswerDetail> getAnswerDetails() {
        return answerDetails;
    }

    @Override
    public Fragment getItem(int position) {
        String schema = answerDetails.get(position).schema;

        // The uri_host parameter is added to the route built from the entry's schema.
        Intent intent = SmartRouter.buildRoute(context, schema)
                .withParam("uri_host", "answer_detail")
                .buildIntent();
        // When no route matches, the fragment gets only the answer id as its argument.
        if (intent == null) {
            intent = new Intent();
            intent.putExtra("ansid", answerDetails.get(position).ansid);
        }

        AnswerDetailFragment answerDetailFragment = new AnswerDetailFragment();
        if (intent != null) {
            answerDetailFragment.setArguments(intent.getExtras());
        }

        return answerDetailFragment;
    }

    @Override
    public int getCount() {
        return answerDetails.size();
    }
}
