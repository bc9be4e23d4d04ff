package com.ss.android.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the highlighted search words in mention rows.
 */
public class HighlightUtils {

    /**
     * The UTF-16 indexes taken by emoji (characters outside the basic plane), two per emoji, in
     * order. The server counts such a character as one, so these indexes shift its highlights.
     */
    public static List<Integer> getHighlightIndexes(String text) {
        List<Integer> indexes = new ArrayList<>();
        if (text == null) {
            return indexes;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isHighSurrogate(text.charAt(i)) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                indexes.add(i);
                indexes.add(i + 1);
                i++;
            }
        }
        return indexes;
    }
}
