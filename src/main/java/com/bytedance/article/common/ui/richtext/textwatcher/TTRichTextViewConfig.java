/*
 * Mutable settings holder for a rich text view. Each setter stores one value and returns this, so
 * calls chain, as in new TTRichTextViewConfig().setDefaultLines(3).setProcessRichContent(true).
 * Nothing here reads, checks, or derives the values. Booleans start false, ints start at 0, and
 * richContentOptions and staticLayout start null.
 */
package com.bytedance.article.common.ui.richtext.textwatcher;

import android.text.StaticLayout;

import com.bytedance.article.common.ui.richtext.model.RichContentOptions;

public class TTRichTextViewConfig {
    private RichContentOptions richContentOptions;
    private boolean processRichContent = false;
    private boolean justEllipsize = false;
    private boolean isRepost = false;
    private boolean sendClickSpanEvent = false;
    private int defaultLines;
    private int externalLinkType = 0;
    /**
     * Stays 0 until setExpectedWidth is called. No range is enforced, so negative widths are kept
     * as given.
     */
    private int expectedWidth = 0;
    /**
     * Separate from defaultLines; setting one never changes the other.
     */
    private int lineCount;
    /**
     * Stored and returned as given; this class never builds or clears it.
     */
    private StaticLayout staticLayout;

    public TTRichTextViewConfig() {
    }


    public int getDefaultLines() {
        return defaultLines;
    }

    public TTRichTextViewConfig setDefaultLines(int defaultLines) {
        this.defaultLines = defaultLines;
        return this;
    }

    public int getLineCount() {
        return lineCount;
    }

    public TTRichTextViewConfig setLineCount(int lineCount) {
        this.lineCount = lineCount;
        return this;
    }

    public boolean isProcessRichContent() {
        return processRichContent;
    }

    public TTRichTextViewConfig setProcessRichContent(boolean processRichContent) {
        this.processRichContent = processRichContent;
        return this;
    }

    public boolean isJustEllipsize() {
        return justEllipsize;
    }

    public TTRichTextViewConfig setJustEllipsize(boolean justEllipsize) {
        this.justEllipsize = justEllipsize;
        return this;
    }

    public boolean isRepost() {
        return isRepost;
    }

    public TTRichTextViewConfig setRepost(boolean repost) {
        isRepost = repost;
        return this;
    }

    public boolean isSendClickSpanEvent() {
        return sendClickSpanEvent;
    }

    public TTRichTextViewConfig setSendClickSpanEvent(boolean sendClickSpanEvent) {
        this.sendClickSpanEvent = sendClickSpanEvent;
        return this;
    }

    public StaticLayout getStaticLayout() {
        return staticLayout;
    }

    /**
     * Passing null clears any previously stored layout.
     */
    public TTRichTextViewConfig setStaticLayout(StaticLayout staticLayout) {
        this.staticLayout = staticLayout;
        return this;
    }

    public RichContentOptions getRichContentOptions() {
        return richContentOptions;
    }

    /**
     * The options object is kept by reference, so later changes to it are visible through the
     * getter.
     */
    public TTRichTextViewConfig setRichContentOptions(RichContentOptions richContentOptions) {
        this.richContentOptions = richContentOptions;
        return this;
    }

    public int getExpectedWidth() {
        return expectedWidth;
    }

    public TTRichTextViewConfig setExpectedWidth(int expectedWidth) {
        this.expectedWidth = expectedWidth;
        return this;
    }

    public int getExternalLinkType() {
        return externalLinkType;
    }

    /**
     * Any int is accepted; 0 is the starting value.
     */
    public TTRichTextViewConfig setExternalLinkType(int externalLinkType) {
        this.externalLinkType = externalLinkType;
        return this;
    }
}
