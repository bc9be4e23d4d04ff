package com.ss.android.article.common.share.settings;

/**
 * Marks the one who is told about display setting changes made on the settings page.
 */
public interface DisplaySettingsListener {
}
