/*
 * A Page extended with min and max cursors, which CursorPagedList stores for later requests.
 */
package com.ss.android.wenda.api.paging2;

public interface CursorPage<MODEL> extends Page<MODEL> {
    long getMinCursor();
    long getMaxCursor();
}
