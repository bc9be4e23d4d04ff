package com.ss.android.wenda.editor.mode;

/**
 * The reply of the link check; no caller reads its fields.
 */
public class WDCheckLinkResponse {
}
