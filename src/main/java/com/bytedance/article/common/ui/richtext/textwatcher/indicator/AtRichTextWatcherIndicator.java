/*
 * Handles an "@" mention from start to finish. Typing "@" calls onInputRichSymbol, which clears
 * mIsEnterContactFromAtIcon and asks the ActivityResultListener service to open the picker with
 * request code 1. The pick arrives in onClickContactEvent. It uses the flag to tell whether the
 * "@" is already in the text, records a type 1 Link in the holder's rich content, inserts the name
 * with a clickable span, posts AtUserEvent and sets the flag back to true.
 */
package com.bytedance.article.common.ui.richtext.textwatcher.indicator;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.model.event.ContactSelectEvent;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.textwatcher.IRichContentHolder;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.article.base.richtext.ClickableLinkSpan;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.module.depend.ActivityResultListener;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

/**
 * 用户输入"@"的符号，跳转到相应的页面。
 */

public class AtRichTextWatcherIndicator extends BaseRichTextWatcherIndicator implements ClickableLinkSpan.OnSpanClickListener {

    private String TAG = "AtRichTextWatcherIndicator";

    /**
     * True unless the last entry came from typing "@". Every path through onClickContactEvent sets
     * it back to true, so a result with no onInputRichSymbol before it is handled as an icon
     * entry.
     */
    private boolean mIsEnterContactFromAtIcon = true;

    public AtRichTextWatcherIndicator(Context context, EditText editText, IRichContentHolder holder) {
        super(context, editText, holder);
    }

    /**
     * 用户输入"@"的事件，跳转到@页面
     *
     * @param s input string
     * @param start where the text be added
     * @param before the length of removed string before insertion
     * @param count the length of inserted string
     */
    @Override
    public void onInputRichSymbol(CharSequence s, int start, int before, int count) {
        if (Logger.debug()) {
            Log.d(TAG, "onInputRichSymbol: start " + start + " before " + before + " count " + count);
        }
        // onClickContactEvent later overwrites this with the event's selectionIndex.
        mIndexWhenAtOrTopicIconClicked = mEditText.getSelectionStart();
        mIsEnterContactFromAtIcon = false;
        startMentionActivity();
    }

    private void startMentionActivity() {
        // Passes the top activity, request code 1 and the current caret to the service; nothing
        // comes back here.
        ServiceLocator.getService(ActivityResultListener.class).onActivityResult(
                ActivityStack.getTopActivity(), 1, mEditText.getSelectionStart());
    }

    /**
     * 点击通讯录的"取消"时，不插入字符；点击列表中的某一个user时插入。
     *
     * @param item bean of user
     */
    public void onClickContactEvent(ContactSelectEvent item) {
        // A cancel inserts nothing but still posts AtUserEvent and resets the flag, as a
        // successful pick does.
        if (item.isCancel) { // 点击取消
            BusProvider.post(new AtUserEvent());
            mIsEnterContactFromAtIcon = true;
            return;
        }

        String userId = item.id;
        String screenName = item.name;
        String avatarUrl = item.url;
        boolean status = item.status;
        this.mIndexWhenAtOrTopicIconClicked = item.selectionIndex;
        //如果是点击输入键的@,需要将跳转页面的起始位置前移一
        int startIndex = mIndexWhenAtOrTopicIconClicked;
        // Example: with selectionIndex 6 after a typed "@" at 5, startIndex is 5, so the link
        // covers that "@". From the icon it stays 6, because the "@" is inserted at 6.
        if (! mIsEnterContactFromAtIcon) {
            startIndex = mIndexWhenAtOrTopicIconClicked - 1;
        }

        Link link = new Link();
        // The link is recorded only when status is true, rich content exists and the start is 0 or
        // more.
        if (status && mHolder.getRichContent() != null && startIndex >= 0) {
            link.start = startIndex;
            // For the name "Tom" the length is 4, covering "@Tom" but not the trailing space.
            link.length = screenName.length() + 1;//+1 for "@"
            link.link = avatarUrl;
            // For id 42 this gives "user_id=42&type=at".
            link.extension = "user_id" + "=" + userId + "&" + "type" + "=" + "at";
            link.type = 1;
            mHolder.setExemptedLink(link);
            mHolder.getRichContent().links.add(link);
        }

        //设置字符串颜色
        int color = AbsApplication.getInst().getContext().getResources().getColor(R.color.ssxinzi5);
        ClickableLinkSpan span = new ClickableLinkSpan(link.link, this, color, color);
        if (mIsEnterContactFromAtIcon) {
            if (status) {
                Editable editable = mEditText.getEditableText();
                // The text has no "@" yet, so "@", the name and a space go in at the index, and
                // the span covers exactly the inserted "@name".
                editable.insert(mIndexWhenAtOrTopicIconClicked, "@" + screenName + " ");
                editable.setSpan(span, link.start, link.length + link.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                mEditText.getEditableText().insert(mIndexWhenAtOrTopicIconClicked, "@" + screenName + " ");
            }
        }else{
            if (status) {
                Editable editable = mEditText.getEditableText();
                // Only the name and a space are inserted. The span starts one character earlier so
                // that it includes the "@" that was typed.
                editable.insert(mIndexWhenAtOrTopicIconClicked, screenName + " ");
                editable.setSpan(span, link.start, link.length + link.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                mEditText.getEditableText().insert(mIndexWhenAtOrTopicIconClicked, screenName + " ");
            }
        }
        BusProvider.post(new AtUserEvent());
        mIsEnterContactFromAtIcon = true;
    }


    @Override
    public void onSpanClick(String jumpUrl) {
        // The tapped span's jumpUrl is passed with this indicator's context to
        // AppDownloadUtils.openAdsApp.
        AppDownloadUtils.openAdsApp(mContext, jumpUrl);
    }
}
