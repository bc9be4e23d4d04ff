/*
 * Renders one similar-question suggestion row. The row shows the question title with server
 * highlight ranges colored, its total answer count and, when present, an answer preview with an
 * optional thumbnail and a like-count prefix. bind records the row position and fills the question
 * part, then the answer part. The two click listeners read the current data when clicked, log the
 * click with that position, and open the question or answer schema. Answer text is laid out in
 * advance through a per-item TextLayoutCache at a width derived from the screen width, then given
 * to an EllipsizeTextView capped at answerMaxLines.
 */
package com.ss.android.wenda.tiwen.view;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.bytedance.article.common.ui.VerticalImageSpan;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.search.AssociationData;
import com.ss.android.wenda.api.entity.search.HighLight;
import com.ss.android.wenda.tiwen.TiWenLogger;

import java.util.List;

public class AssociationAdapter extends AdapterItem<AssociationData> {
    public TextLayoutCache layoutHelper;
    /**
     * Set on every bind and sent as a 1-based rank when a click is logged.
     */
    private int position;
    private String enterFrom;
    private int answerMaxLines;
    private ThrottledClickListener questionClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The question check guards trackClick, which reads data.question.title.
            if (data.question != null) {
                trackClick("title");
                AppDownloadUtils.openAdsApp(v.getContext(), data.question.question_list_schema);
            }
        }
    };
    private ThrottledClickListener answerClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Requires the question as well as the answer, because trackClick reads the question
            // title.
            if (data.question != null && data.answer != null) {
                trackClick("content");
                AppDownloadUtils.openAdsApp(v.getContext(), data.answer.answer_schema);
            }
        }
    };

    public AssociationAdapter(AssociationData data, int answerMaxLines, String enterFrom) {
        super(data);
        this.answerMaxLines = answerMaxLines;
        this.enterFrom = enterFrom;
        this.layoutHelper = new TextLayoutCache();
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tiwen_associate_item, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        this.position = position;
        Question question = data.question;
        // With no question, the title, count and row click listener keep whatever the holder
        // already showed.
        if (question != null) {
            bindQuestion(holder, question);
        }
        // Holders are reused, so the answer block is hidden explicitly when there is no answer and
        // made visible again in bindAnswer when there is one.
        final Answer answer = data.answer;
        if (answer != null) {
            bindAnswer(holder, answer);
        } else {
            holder.findView(R.id.answer_content_layout).setVisibility(View.GONE);
        }
    }

    private void bindQuestion(final BaseViewHolder holder, Question question) {
        // The count shown adds both answer kinds; for example, 2 nice plus 5 normal displays 7.
        int answerCount = question.nice_ans_count + question.normal_ans_count;
        holder.getTextView(R.id.question_answer_count).setText(
                holder.getContext().getString(R.string.question_answer_count, String.valueOf(answerCount)));
        // 设置标题
        List<HighLight> questionTitle = data.question_title;
        Spannable spannable = new SpannableString(question.title);
        if (!CollectionUtils.isEmpty(questionTitle)) {
            for (HighLight highLight : questionTitle) {
                // A highlight is applied only when its end (start plus offset) is strictly below
                // the title length. With a 10-character title, start 6 and offset 4 ends at 10 and
                // is skipped, while start 6 and offset 3 is colored.
                if (highLight.start + highLight.offset < spannable.length()) {
                    spannable.setSpan(
                            new ForegroundColorSpan(holder.getContext().getResources().getColor(R.color.c7)),
                            highLight.start,
                            highLight.start + highLight.offset,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
        }
        holder.getTextView(R.id.question_title).setText(spannable);
        // 设置点击事件
        holder.getRootView().setOnClickListener(questionClickListener);
    }

    private void bindAnswer(final BaseViewHolder holder, Answer answer) {
        holder.findView(R.id.answer_content_layout).setVisibility(View.VISIBLE);

        String answerContent = answer.abstract_text;
        int digCount = answer.digg_count;

        // 绑定图片
        AsyncImageView answerImage = (AsyncImageView) holder.findView(R.id.answer_image);
        // Only the first thumbnail in the list is shown.
        if (CollectionUtils.isEmpty(answer.thumb_image_list)) {
            UIUtils.setViewVisibility(answerImage, View.GONE);
        } else {
            UIUtils.setViewVisibility(answerImage, View.VISIBLE);
            answerImage.setImage(answer.thumb_image_list.get(0));
        }

        // 设置点赞数和答案内容
        EllipsizeTextView content = (EllipsizeTextView) holder.findView(R.id.answer_content);
        if (StringUtils.isEmpty(answerContent)) {
            UIUtils.setViewVisibility(content, View.GONE);
        } else {
            UIUtils.setViewVisibility(content, View.VISIBLE);
            content.setMaxLines(answerMaxLines);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // With likes, the text starts with the formatted like count and a seven-character
            // "[arrow]" placeholder covered by an image span with 4dp margins on each side. With a
            // count of zero or below, the answer text stands alone.
            if (digCount > 0) {
                builder.append(holder.getContext().getString(R.string.question_answer_digg_count, digCount));

                int imageStartIndex = builder.length();
                int imageEndIndex = imageStartIndex + "[arrow]".length();
                builder.append("[arrow]");
                Drawable drawable = holder.getContext().getResources().getDrawable(R.drawable.arrowicon_like);
                // An image span draws its drawable within these bounds, so they are set to the
                // drawable's intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                imageSpan.marginLeft = (int) UIUtils.dip2Px(holder.getContext(), 4);
                imageSpan.marginRight = (int) UIUtils.dip2Px(holder.getContext(), 4);

                builder.setSpan(imageSpan, imageStartIndex, imageEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(answerContent);

            // The width is the screen width minus 32dp, minus a further 82dp when a thumbnail sits
            // beside the text. On a 720px screen at density 2 that is 656px without an image and
            // 492px with one.
            int width = (int) (UIUtils.getScreenWidth(holder.getContext())
                    - UIUtils.dip2Px(holder.getContext(), 32 + (CollectionUtils.isEmpty(answer.thumb_image_list) ? 0 : 82)));
            TextLayoutCache.LayoutEntry layout = layoutHelper.obtainLayout(builder, content, width);
            content.setSuffix(R.string.dynamic_content_suffix);
            // The same builder that was measured is handed over with its layout, so the shown text
            // and its line count stay in step.
            content.setLayoutInfo(builder, layout.layout, layout.lineCount);
        }

        // 设置点击事件
        holder.findView(R.id.answer_content_layout).setOnClickListener(answerClickListener);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Logs the 1-based position, 0/1 flags for having an answer and an answer thumbnail, the
     * clicked area ("title" or "content"), the entry source and the question title. hasImage is 0
     * whenever there is no answer.
     */
    private void trackClick(String type) {
        int hasAnswer = data.answer == null ? 0 : 1;

        int hasImage = data.answer == null
                || CollectionUtils.isEmpty(data.answer.thumb_image_list) ? 0 : 1;

        TiWenLogger.logSimilarQuestionClick(
                this.position + 1,
                hasAnswer,
                hasImage,
                type,
                enterFrom,
                data.question.title
        );
    }
}
