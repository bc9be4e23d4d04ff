/*
 * Keeps its own copy of the answers, binds each one's image and abstract into an inflated item
 * view, and on tap opens a schema through AppDownloadUtils. setAnswerList replaces the copy
 * without notifying the adapter, so the caller has to call a notify method afterwards for the list
 * to redraw.
 */
package com.ss.android.wenda.action;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.action.ActionAnswerData;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of an activity card, side by side: each with its picture and abstract; a tap opens
 * the answer.
 */
public class ActionAnswerAdapter extends RecyclerView.Adapter<ActionAnswerAdapter.AnswerViewHolder> {
    /**
     * A copy, so later changes to the caller's list do not change the items behind the adapter's
     * back.
     */
    private final List<ActionAnswerData> mAnswers = new ArrayList<>();

    public void setAnswerList(List<ActionAnswerData> answers) {
        mAnswers.clear();
        // A null list leaves the copy empty, giving zero items.
        if (answers != null) {
            mAnswers.addAll(answers);
        }
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnswerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.action_answer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        final ActionAnswerData data = mAnswers.get(position);
        holder.image.setImage(data.image);
        // An answer with no answer object shows an empty abstract instead of failing on null.
        holder.text.setText(data.answer != null ? data.answer.abstract_text : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String schema = data.schema;
                // The item's own schema wins; only when it is null or empty is answer_schema used,
                // e.g. schema "" with an answer falls back to answer_schema, while with no answer
                // the empty value is passed on as is.
                if ((schema == null || schema.isEmpty()) && data.answer != null) {
                    schema = data.answer.answer_schema;
                }
                AppDownloadUtils.openAdsApp(v.getContext(), schema);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAnswers.size();
    }

    static class AnswerViewHolder extends RecyclerView.ViewHolder {
        final AsyncImageView image;
        final TextView text;

        AnswerViewHolder(View itemView) {
            super(itemView);
            image = (AsyncImageView) itemView.findViewById(R.id.answer_image);
            text = (TextView) itemView.findViewById(R.id.answer_abstract);
        }
    }
}
