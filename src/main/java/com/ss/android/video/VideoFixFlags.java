/*
 * Reads an integer bit mask from the A/B settings and tests single bits in it. A value of exactly
 * 1 turns on every check.
 */
package com.ss.android.video;

import com.ss.android.article.base.app.AppData;

public class VideoFixFlags {
    public static boolean isVideoFixFlag4Set() {
        int videoFixONLineQuestionFlage = AppData.getInstance().getAbSettings().getVideoFixONLineQuestionFlage();
        if (videoFixONLineQuestionFlage == 1)
            return true;

        // A mask of 0x24 has both the 0x04 and the 0x20 bits set and passes both checks, while
        // 0x04 alone passes only this one.
        return ((videoFixONLineQuestionFlage & 0x00000004) > 0);
    }

    public static boolean isVideoFixFlag32Set() {
        int videoFixONLineQuestionFlage = AppData.getInstance().getAbSettings().getVideoFixONLineQuestionFlage();
        if (videoFixONLineQuestionFlage == 1)
            return true;

        return ((videoFixONLineQuestionFlage & 0x00000020) > 0);
    }
}
