/*
 * Handles a "#" topic in the same way. Typing "#" calls onInputRichSymbol, which clears
 * mIsEnterTopicFromTopicIcon and asks the ActivityResultListener service to open the topic picker
 * with request code 2. The constructor registers the instance with MessageBus. The result reaches
 * onClickContactEvent, which uses the flag to tell whether the opening "#" is already typed. It
 * then records a type 2 Link in the holder's rich content, inserts the topic wrapped in "#" with a
 * clickable span, and resets the flag. Unlike the "@" indicator, it posts no event afterwards.
 */
package com.bytedance.article.common.ui.richtext.textwatcher.indicator;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.model.event.ContactSelectEvent;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.textwatcher.IRichContentHolder;
import com.ss.android.article.base.R;
import com.ss.android.article.base.richtext.ClickableLinkSpan;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.module.depend.ActivityResultListener;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

/**
 * 用户输入#符号时，跳转到话题选择页面，选择成功之后，插入到EditText
 */

public class TopicRichTextWatcherIndicator extends BaseRichTextWatcherIndicator implements ClickableLinkSpan.OnSpanClickListener {

    private String TAG = "TopicRichTextWatcherIndicator";

    /**
     * False only between a typed "#" and the next onClickContactEvent; both the cancel path and
     * the insert path set it back to true.
     */
    private boolean mIsEnterTopicFromTopicIcon = true;

    public TopicRichTextWatcherIndicator(Context context, EditText editText, IRichContentHolder holder) {
        super(context, editText, holder);
        // Registration happens on every construction, and nothing in this code unregisters.
        MessageBus.getInstance().register(this);
    }

    /**
     * @param s input string
     * @param start where the text be added
     * @param before the length of removed string before insertion
     * @param count the length of inserted string
     */
    @Override
    public void onInputRichSymbol(CharSequence s, int start, int before, int count) {
        mIndexWhenAtOrTopicIconClicked = mEditText.getSelectionStart();
        mIsEnterTopicFromTopicIcon = false;
        startMentionActivity();
    }

    private void startMentionActivity() {
        ActivityResultListener listener = ServiceLocator.getService(ActivityResultListener.class);
        // Request code 2 separates the topic picker from the mention picker, which uses 1.
        listener.onActivityResult(ActivityStack.getTopActivity(),
                2, mEditText.getSelectionStart());
    }

    /**
     * 从话题页面返回，检测到topic的状态，插入到EditText
     *
     * @param item bean of topic
     */
    public void onClickContactEvent(ContactSelectEvent item) {
        // A cancel leaves the text unchanged and posts nothing.
        if (item.isCancel) { //如果点击的是页面的取消按钮
            mIsEnterTopicFromTopicIcon = true;
            return;
        }

        String topicId = item.id;
        String topicName = item.name;
        String jumpUrl = item.url;
        boolean status = item.status;
        this.mIndexWhenAtOrTopicIconClicked = item.selectionIndex;
        //如果是点击输入键的#,需要将跳转页面的起始位置前移一
        int startIndex = mIndexWhenAtOrTopicIconClicked;
        // Example: after a typed "#" at 9, selectionIndex is 10 and startIndex becomes 9, so the
        // link includes the typed "#".
        if (! mIsEnterTopicFromTopicIcon) {
            startIndex = mIndexWhenAtOrTopicIconClicked -1;
        }

        Link link = new Link();
        if (status && mHolder.getRichContent() != null && startIndex >= 0) {
            link.start = startIndex;
            // The +2 counts the opening and closing "#": for "news" the length is 6, covering
            // "#news#" but not the trailing space.
            link.length = topicName.length() + 2;
            link.link = jumpUrl;
            // For id 7 and the name "news" this gives "topic_id=7&topic_name=news&type=topic". The
            // name goes in exactly as given.
            link.extension = "topic_id" + "=" + topicId + "&" + "topic_name" + "=" + topicName
                    + "&" + "type" + "=" + "topic";
            link.type = 2;
            mHolder.setExemptedLink(link);
            mHolder.getRichContent().links.add(link);
        }

        int color = AbsApplication.getInst().getContext().getResources().getColor(R.color.ssxinzi5);
        ClickableLinkSpan span = new ClickableLinkSpan(link.link, this, color, color);
        if (mIsEnterTopicFromTopicIcon) {
            if (status) {
                Editable editable = mEditText.getEditableText();
                // Both "#" characters are inserted here, and the span runs from the index over
                // "#name#".
                editable.insert(mIndexWhenAtOrTopicIconClicked, "#" + topicName + "# ");
                editable.setSpan(span, link.start, link.length + link.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                mEditText.getEditableText().insert(mIndexWhenAtOrTopicIconClicked, "#" + topicName + "# ");
            }
        }else{
            if (status) {
                Editable editable = mEditText.getEditableText();
                // The opening "#" is already typed, so only the name, the closing "#" and a space
                // are added. The span starts one character earlier to include the typed "#".
                editable.insert(mIndexWhenAtOrTopicIconClicked, topicName + "# ");
                editable.setSpan(span, link.start, link.length + link.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                mEditText.getEditableText().insert(mIndexWhenAtOrTopicIconClicked, topicName + "# ");
            }
        }
        // Reset so that the next result counts as an icon entry unless onInputRichSymbol runs
        // again.
        mIsEnterTopicFromTopicIcon = true;
    }

    @Override
    public void onSpanClick(String jumpUrl) {
        // Tapping a topic span opens its jumpUrl through AppDownloadUtils with this indicator's
        // context.
        AppDownloadUtils.openAdsApp(mContext, jumpUrl);
    }
}
