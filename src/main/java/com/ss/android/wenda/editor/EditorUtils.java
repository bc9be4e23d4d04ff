/*
 * Reports a tap on the editor's image button as an analytics event with no parameters.
 */
package com.ss.android.wenda.editor;

import com.ss.android.common.lib.AppLogNewUtils;

public class EditorUtils {

    public static void reportImageClick() {
        AppLogNewUtils.onEventV3("answer_editor_image_click", null);
    }
}
