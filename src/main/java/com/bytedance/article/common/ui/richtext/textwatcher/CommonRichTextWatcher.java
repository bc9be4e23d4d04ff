/*
 * Watches an EditText for @ mention and # topic triggers while keeping rich spans in step with
 * edits. Each processed change goes through processTextChanged, which first lets
 * RichTextWatcherUtil adjust the rich content, then forwards to the IRichTextCallBack, then checks
 * whether the single character just typed before the cursor is @ or # and notifies the matching
 * indicator. ContactSelectEvent messages from the bus reach the same indicators. Both paths share
 * the cursor index in mIndexWhenAtOrTopicIconClicked. The instance registers on the bus in its
 * constructor and in onCreate, and unregisters in onDestroy.
 */
package com.bytedance.article.common.ui.richtext.textwatcher;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bytedance.article.common.model.event.ContactSelectEvent;
import com.bytedance.article.common.ui.richtext.helper.RichTextWatcherUtil;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.textwatcher.indicator.AtRichTextWatcherIndicator;
import com.bytedance.article.common.ui.richtext.textwatcher.indicator.TopicRichTextWatcherIndicator;
import com.ss.android.article.base.ui.PublishEmojiEditTextView;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

/**
 * 处理@ ##基类
 */
public class CommonRichTextWatcher implements TextWatcher, IRichContentHolder {
    protected Context mContext;
    protected EditText mEditText;
    private TopicRichTextWatcherIndicator mTopicIndicator;
    private AtRichTextWatcherIndicator mAtIndicator;
    /**
     * Set from the selection after each edit or from a contact event. It is used both to test the
     * typed symbol and to restore the cursor.
     */
    protected int mIndexWhenAtOrTopicIconClicked;
    /**
     * Only stored and returned here, through the IRichContentHolder getter and setter.
     */
    protected Link mExemptedLink;
    private IRichTextCallBack mRichCallBack;
    private RichTextWatcherUtil mRichTextWatcherUtil;

    public CommonRichTextWatcher(Context context, EditText editText, IRichTextCallBack callBack,
                                 int indicatorType) {
        this.mContext = context;
        this.mEditText = editText;
        mRichCallBack = callBack;
        mRichTextWatcherUtil = new RichTextWatcherUtil(editText, this);
        // Any value other than 0, 1 or 2 leaves both indicators null, so symbol input and contact
        // events are then ignored.
        switch (indicatorType) {
            case 0: // @ and topic
                mAtIndicator = new AtRichTextWatcherIndicator(context, editText, this);
                mTopicIndicator = new TopicRichTextWatcherIndicator(context, editText, this);
                break;
            case 1: // @ only
                mAtIndicator = new AtRichTextWatcherIndicator(context, editText, this);
                break;
            case 2: // topic only
                mTopicIndicator = new TopicRichTextWatcherIndicator(context, editText, this);
                break;
        }
        // This registration pairs with onDestroy. onCreate registers again after an unregister.
        BusProvider.register(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEditText instanceof PublishEmojiEditTextView) {
            // A change flagged as coming from a set-text call is skipped once and the flag is
            // reset, so the next edit is processed.
            if (((PublishEmojiEditTextView) mEditText).getIsTextChangeBySetText()) {
                ((PublishEmojiEditTextView) mEditText).setIsTextChangeBySetText(false);
            } else {
                processTextChanged(s, start, before, count);
            }
        } else {
            processTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for every change, including those skipped in onTextChanged.
        if (mRichCallBack != null) {
            mRichCallBack.afterTextChanged(s);
        }
    }

    private void processTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (mRichTextWatcherUtil != null) {
            // Rich spans are adjusted first, before the callback and the indicators run.
            mRichTextWatcherUtil.processContentRich(start, before, count);
        }
        if (mRichCallBack != null) {
            mRichCallBack.onTextChanged(charSequence, start, before, count);
        }
        // After typing, the selection sits just past the new character, so the symbol checks read
        // the character at index minus 1.
        mIndexWhenAtOrTopicIconClicked = mEditText.getSelectionStart();
        // @ is checked first, and at most one indicator is notified per change.
        if (isInputAt(charSequence, start, before, count) && mAtIndicator != null) {
            mAtIndicator.onInputRichSymbol(charSequence, start, before, count);
        } else if (isInputTopic(charSequence, start, before, count) && mTopicIndicator != null) {
            mTopicIndicator.onInputRichSymbol(charSequence, start, before, count);
        }

        // If the stored index exceeds the text length, for example 10 against 8 characters, the
        // cursor is placed at 8 instead.
        if (mIndexWhenAtOrTopicIconClicked > charSequence.length()) {
            mEditText.setSelection(charSequence.length());
        } else {
            mEditText.setSelection(mIndexWhenAtOrTopicIconClicked);
        }
    }

    @Subscriber
    public void onClickContactEvent(ContactSelectEvent contactEvent) {
        if (contactEvent == null)
            return;
        // The event's selection index replaces the stored cursor before an indicator handles the
        // event.
        mIndexWhenAtOrTopicIconClicked = contactEvent.selectionIndex;
        if (!contactEvent.isTopic && mAtIndicator != null) { //点击个人（AT）
            mAtIndicator.onClickContactEvent(contactEvent);
        } else if (contactEvent.isTopic && mTopicIndicator != null) {//点击话题tag
            mTopicIndicator.onClickContactEvent(contactEvent);
        }
    }

    public void onDestroy() {
        BusProvider.unregister(this);
    }

    public void onCreate() {
        BusProvider.register(this);
    }

    private boolean isInputAt(CharSequence s, int start, int before, int count) {
        // True only for a one-character insertion that replaced nothing, with @ just before the
        // cursor. For example, typing @ at position 4 leaves the cursor at 5, and the check reads
        // charAt(4).
        return count == 1
                && count > before
                && mIndexWhenAtOrTopicIconClicked >= 1
                && s != null
                && s.length() > mIndexWhenAtOrTopicIconClicked - 1
                && "@".equals(String.valueOf(s.charAt(mIndexWhenAtOrTopicIconClicked - 1)));
    }

    private boolean isInputTopic(CharSequence s, int start, int before, int count) {
        // Same test as isInputAt, but for #.
        return count == 1
                && count > before  //添加符号
                && mIndexWhenAtOrTopicIconClicked >= 1
                && s != null
                && s.length() > mIndexWhenAtOrTopicIconClicked - 1
                && "#".equals(String.valueOf(s.charAt(mIndexWhenAtOrTopicIconClicked - 1)));
    }

    /**
     * When the view is a PublishEmojiEditTextView, the callback's content is pushed into it before
     * being returned. The callback's getRichContent is called twice. Without a callback the result
     * is null.
     */
    @Override
    public RichContent getRichContent() {
        if (mRichCallBack != null) {
            if (mEditText instanceof PublishEmojiEditTextView) {
                ((PublishEmojiEditTextView) mEditText).setRichContent(mRichCallBack.getRichContent());
            }
            return mRichCallBack.getRichContent();
        }
        return null;
    }

    @Override
    public Link getExemptedLink() {
        return mExemptedLink;
    }

    @Override
    public void setExemptedLink(Link link) {
        mExemptedLink = link;
    }

    /**
     * Exposes the helper built in the constructor; it is never null.
     */
    public RichTextWatcherUtil getRichTextWatcherUtil() {
        return mRichTextWatcherUtil;
    }

    /**
     * Host hooks. onTextChanged runs only for processed changes, while afterTextChanged is
     * forwarded for every change.
     */
    public interface IRichTextCallBack {
        void onTextChanged(CharSequence charSequence, int start, int before, int count);

        RichContent getRichContent();

        void afterTextChanged(Editable s);
    }
}
