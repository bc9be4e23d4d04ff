/*
 * Marker interface implemented by the Feature and Share enums, so values of both can sit together
 * in one ShareType array such as a ShareTypeSupports row.
 */
package com.ss.android.common.businessinterface.share;

public interface ShareType
{
    public static enum Feature
        implements ShareType
    {

        MY_UPDATE(0, 0, 0), VIEW_PGC(0, 0, 0), FAVOR(0, 0, 0), NIGHT_THEME(0, 0, 0), DISPLAY_SETTING(0, 0, 0), REPORT(0, 0, 0), SPREAD(0, 0, 0), ADD_PGC_DESKTOP(0, 0, 0), ASK_BAN_COMMENT(0, 0, 0), ASK_ALLOW_COMMENT(0, 0, 0), ASK_DELETE_ANSWER(0, 0, 0), FOLLOW(0, 0, 0), UN_FOLLOW(0, 0, 0), 
        BLACK_USER(0, 0, 0), UNBLACK_USER(0, 0, 0), DELETE_SELF_POST(0, 0, 0), THREAD_SET_RATE(0, 0, 0), THREAD_CANCEL_RATE(0, 0, 0), THREAD_SET_STAR(0, 0, 0), THREAD_CANCEL_STAR(0, 0, 0), THREAD_SET_TOP(0, 0, 0), THREAD_CANCEL_TOP(0, 0, 0), THREAD_DELETE(0, 0, 0), DIGDOWN(0, 0, 0), DIGUP(0, 0, 0), 
        DISLIKE(0, 0, 0), FOLLOW_PGC(0, 0, 0), EDIT(0, 0, 0), SETTING(0, 0, 0), HISTORHY(0, 0, 0), PROFIT_DETAIL(0, 0, 0), EDIT_PROFILE(0, 0, 0), FEEDBACK(0, 0, 0);

        /**
         * These fields are public and mutable on enum constants, so a change made anywhere is seen
         * by every user of that constant in the process.
         */
        public String mIconUrl;
        public int mIconResId;
        public int mItemId;
        public boolean mStatus;
        public int mTextResId;
        public String mTextStr;

        /**
         * Every constant passes 0 for all three arguments, so the text and icon resource ids and
         * the item id start at 0, the icon URL and text empty and the status false until code sets
         * them.
         */
        private Feature(int i, int j, int k)
        {
            mTextResId = 0;
            mIconResId = 0;
            mItemId = 0;
            mIconUrl = "";
            mStatus = false;
            mTextStr = "";
            mTextResId = i;
            mIconResId = j;
            mItemId = k;
            mStatus = false;
            mIconUrl = "";
        }
    }

    /**
     * ShareContentBuilder.build lets WEIBO_XL and WEIBO_TX through without a title, text or URL.
     */
    public static enum Share
        implements ShareType
    {

        WX_TIMELINE(0, 0, 0), WX(0, 0, 0), QQ(0, 0, 0), QZONE(0, 0, 0), WEIBO_XL(0, 0, 0), WEIBO_TX(0, 0, 0), MESSAGE(0, 0, 0), MAIL(0, 0, 0), 
        LINK(0, 0, 0), TEXT(0, 0, 0), LINK_COPY(0, 0, 0), ALIPAY(0, 0, 0), ALIPAY_SHQ(0, 0, 0), DINGDING(0, 0, 0);

        public String mIconUrl;
        public int mIconResId;
        public int mItemId;
        public boolean mStatus;
        public int mTextResId;

        /**
         * Same pattern as Feature: every constant passes zeros, and there is no mTextStr field.
         */
        private Share(int i, int j, int k)
        {
            mTextResId = 0;
            mIconResId = 0;
            mItemId = 0;
            mIconUrl = "";
            mStatus = false;
            mTextResId = i;
            mIconResId = j;
            mItemId = k;
            mStatus = false;
            mIconUrl = "";
        }
    }


}
