/*
 * Formats a count for display: below 10000 it is printed as is, otherwise in units of ten thousand
 * with one decimal and the 万 suffix.
 */
package com.ss.android.share.common.share.util;

public class ShareCountFormatter {

    public static final String formatCount(int count) {
        if (count >= 10000) {
            String strCount = String.format("%.1f", (double) count * 1.0d / 10000.0d);
            // A trailing zero drops the last two characters, so 20000 gives "2.0" then "2万", while
            // 12000 gives "1.2万".
            if ('0' == strCount.charAt(strCount.length() - 1)) {
                return strCount.substring(0, strCount.length() - 2) + "万";
            } else {
                return strCount + "万";
            }
        } else {
            return String.valueOf(count);
        }
    }

}
