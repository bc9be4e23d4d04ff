/*
 * Adapter item for one suggested question. bind colors each occurrence of the search keyword in
 * the title and shows the sum of nice and normal answer counts. It also makes the whole row open
 * the question's list schema when tapped. Its view type is 1, while SearchUserCell uses 0.
 */
package com.ss.android.wenda.search.ui;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Question;

public class QuestionSearchCell extends AdapterItem<Question> {

    public QuestionSearchCell(Question question, String keyword) {
        super(question);
        this.keyword = keyword;
    }

    public String keyword;

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.question_search_item, parent, false));
    }

    @Override
    public void bind(BaseViewHolder holder, int positionInAdapter) {
        super.bind(holder, positionInAdapter);
        highlightTitle(holder.getTextView(R.id.question_title));
        // The two counts are added; 2 nice and 5 normal answers show 7.
        int answerCount = data.nice_ans_count + data.normal_ans_count;
        holder.getTextView(R.id.question_answer_count).setText(holder.getContext().getString(R.string.question_answer_count, answerCount));
        holder.getRootView().setOnClickListener(clickListener);
    }

    private void highlightTitle(TextView safetyCenterView) {
        String title = data.title;

        // With an empty title or keyword, no highlighting is applied and the plain title is shown.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(keyword)) {
            safetyCenterView.setText(title);
            return;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(title);
        int index = title.indexOf(keyword);
        // Matches are found left to right without overlap, because the next search starts after
        // the end of the current match. For title "aa aa" and keyword "aa", spans cover 0–2 and
        // 3–5. indexOf is case-sensitive, so only exact-case matches are colored.
        while (index >= 0) {
            int len = keyword.length();
            // A new span is created for each match, since one span object marks only one range in
            // a Spannable.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(safetyCenterView.getResources().getColor(R.color.question_search_indicator_color));
            style.setSpan(colorSpan, index, index + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = title.indexOf(keyword, index + len);
        }
        safetyCenterView.setText(style);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppDownloadUtils.openAdsApp(v.getContext(), data.question_list_schema);
        }
    };
}
