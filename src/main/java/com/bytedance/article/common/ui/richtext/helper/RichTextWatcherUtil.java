/*
 * Keeps a rich-content holder's link list in step with edits to an EditText. For each text change
 * (start, removed length, inserted length) it drops the links the edit touches, strips
 * ClickableLinkSpan spans over the inserted range, and shifts links that lie after the edit by the
 * net length change. The holder supplies both the RichContent and an exempted link; the insertion
 * branch skips that link, and it is cleared once a change is fully processed. A deletion that ends
 * exactly at a removed link's end also deletes the rest of that link's text in front of the edit.
 */
package com.bytedance.article.common.ui.richtext.helper;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.textwatcher.IRichContentHolder;
import com.ss.android.article.base.richtext.ClickableLinkSpan;

import java.util.Iterator;

public class RichTextWatcherUtil {

    private Context mContext;
    private EditText mEditText;
    private RichContent mRichContent;
    private IRichContentHolder mContentHolder;

    private Link mExemptedLink;

    public RichTextWatcherUtil(EditText editText, IRichContentHolder holder) {
        mEditText = editText;
        mContentHolder = holder;
    }

    /**
     * 根据文本变化调整或移除富文本中的link。
     *
     * @param start  变化开始的位置
     * @param before 删除的字符长度
     * @param after  替换的字符长度
     */
    public void processContentRich(int start, int before, int after) {
        // Returns before the exempted link is reset, so an exemption survives changes made while
        // there are no links.
        if (mContentHolder == null || mContentHolder.getRichContent() == null || (mContentHolder.getRichContent().isLinkEmpty())) {
            return;
        }
        // Stays -1 unless a deletion ends exactly at a removed link's end, in which case it holds
        // that link's shown start for the cleanup after the loops.
        int delStartIndex = -1;
        //估计rich的位置
        if (after > before) {
            for (Iterator<Link> iterator = mContentHolder.getRichContent().links.iterator();iterator.hasNext();) {
                Link link = iterator.next();
                // Compared by identity, so the exempted link is neither removed nor shifted by
                // this insertion.
                if (link == mContentHolder.getExemptedLink()) {
                    continue;
                }

                int linkStart = link.getShowedStart();
                int linkEnd = linkStart + link.getShowedLength();
                // Typing strictly inside a link breaks it; e.g. a link at 5 with length 4 covers
                // 5..9, and inserting at 7 removes it.
                if (start > linkStart && start < linkEnd) {
                    iterator.remove();
                    removeSpan(mEditText, start, start + after);
                } else if (start < linkStart) {
                    // A replacement that begins before the link but eats into it removes the link;
                    // otherwise both positions move by the net growth, e.g. inserting 3 chars at 2
                    // moves a link at 5 to 8.
                    if (start + before > linkStart) {
                        iterator.remove();
                        removeSpan(mEditText, start, start + after);
                    } else {
                        link.start += (after - before);
                        link.showedStart += (after - before);
                    }

                } else if (start == linkStart) { //考虑 @
                    // At the link's start, a pure insertion pushes the link right, while replacing
                    // characters there removes it.
                    if (before > 0) {
                        iterator.remove();
                        removeSpan(mEditText, start, start + after);
                    } else {
                        link.start += (after - before);
                        link.showedStart += (after - before);
                    }
                }
            }
        } else if (after < before) {
            int delEndIndex = start + before;
            for (Iterator<Link> iterator = mContentHolder.getRichContent().links.iterator(); iterator.hasNext();) {
                Link link = iterator.next();
                int linkStart = link.getShowedStart();
                int linkEnd = linkStart + link.getShowedLength();
                // A link goes when the deletion starts inside it, or starts at or before it and
                // reaches past its start.
                if ((start > linkStart && start < linkEnd) || (start <= linkStart && delEndIndex > linkStart)) {
                    iterator.remove();
                    removeSpan(mEditText, start, start + after);
                    if (delEndIndex == linkEnd) {
                        //记录下删除link的起始位置
                        delStartIndex = link.getShowedStart();
                    }
                } else if (delEndIndex <= linkStart) {
                    // Only links wholly after the deleted range move left; e.g. deleting 2 chars
                    // at 1 moves a link at 5 to 3.
                    link.start += (after - before);
                    link.showedStart += (after - before);
                }
            }

        } else if (before == after) {
            //直接替换的情况
            int delEndIndex = start + before;
            //估计rich的位置
            for (Iterator<Link> iterator = mContentHolder.getRichContent().links.iterator(); iterator.hasNext();) {
                Link link = iterator.next();
                int linkStart = link.getShowedStart();
                // The extra 1 makes a same-length replacement that starts right at the link's end
                // also remove the link.
                int linkEnd = linkStart + link.getShowedLength() + 1;
                if ((start > linkStart && start < linkEnd || (start <= linkStart && delEndIndex > linkStart))) {
                    iterator.remove();
                    removeSpan(mEditText, start, start + after);
                }
            }
        }

        mContentHolder.setExemptedLink(null);
        // Deletes what remains of a link after a backspace at its end; e.g. a link covering 3..8,
        // with start 7 and before 1, gives delStartIndex 3, so 3..7 goes too and the whole mention
        // disappears.
        if (delStartIndex >= 0 && delStartIndex < start){
            mEditText.getText().delete(delStartIndex, start);
        }
    }

    /**
     * Reversed ranges and a missing Editable are ignored; only ClickableLinkSpan
     * instances overlapping the range, or touching the position of an empty range, are removed.
     */
    private void removeSpan(EditText editText, int start, int end) {
        if (start > end) {
            return;
        }
        Editable editable = editText.getEditableText();
        if (editable == null) {
            return;
        }

        ClickableLinkSpan[] spans = editable.getSpans(start, end, ClickableLinkSpan.class);
        for (ClickableLinkSpan span : spans) {
            editable.removeSpan(span);
        }
    }

}
