/*
 * Loads the editor page from the app's assets and prepares HTML for a script string literal.
 * Neither method throws on bad input: reading returns null and escaping treats null as empty.
 */
package com.ss.android.editor.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class EditorWebViewUtils {

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String getHtmlFromFile(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read blocks until at least one byte arrives or returns -1, so the loop ends only at
            // end of stream. The bytes are collected first and decoded as UTF-8 once, so a
            // multi-byte character split across two 4096-byte reads stays whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Makes html safe inside a single-quoted script string.
     */
    public static String escapeHtml(String html) {
        if (html == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(html.length());
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            // Each character is handled once, so an added backslash is never escaped again: it's
            // becomes it\'s. U+2028 and U+2029 are escaped because older JavaScript treats them as
            // line terminators, which end a string literal.
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }
}
