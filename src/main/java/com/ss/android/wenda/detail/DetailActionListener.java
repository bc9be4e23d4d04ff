package com.ss.android.wenda.detail;

/**
 * Callbacks for actions on a detail page; onVisibilityChanged receives the new visibility.
 */
public interface DetailActionListener {
    void onDelete();

    void onRetry();

    void onRefresh();

    void onEdit();

    void onDismiss();

    void onVisibilityChanged(boolean visible);
}
