/*
 * Declares a private static ready flag that starts false.
 */
package com.ss.android.media.recorder;

public class RecorderFlags {
    private static boolean ready = false;
}
