/*
 * Exposes plain download settings through the ad settings interface by forwarding the dialog
 * builder, UI provider and URL handling calls to the wrapped instance.
 */
package com.ss.android.downloadlib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.download.api.config.DownloadDialogBuilder;
import com.ss.android.download.api.config.DownloadUiProvider;
import com.ss.android.downloadad.api.config.AdDownloadSettings;

public class DownloadSettingsAdapter implements AdDownloadSettings {

    /**
     * Wrapped settings; if it is null, the three forwarding methods throw NullPointerException,
     * while getExtra still works.
     */
    private com.ss.android.download.api.config.DownloadSettings delegate;

    public DownloadSettingsAdapter(com.ss.android.download.api.config.DownloadSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    public DownloadDialogBuilder createDialogBuilder(Context context) {
        return delegate.createDialogBuilder(context);
    }

    @Override
    public DownloadUiProvider getUiProvider(Context context) {
        return delegate.getUiProvider(context);
    }

    @Override
    public boolean handleDownloadUrl(@Nullable Context context, @NonNull String downloadUrl) {
        return delegate.handleDownloadUrl(context, downloadUrl);
    }

    @Override
    public String getExtra() {
        // No extra string is supplied, whatever the delegate holds.
        return null;
    }
}
