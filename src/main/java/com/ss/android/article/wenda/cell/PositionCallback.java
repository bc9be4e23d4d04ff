/*
 * Callback interface delivering a single int position to its implementer.
 */
package com.ss.android.article.wenda.cell;

public interface PositionCallback {
    public void onPosition(int position);
}
