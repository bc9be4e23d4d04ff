/*
 * Assigns view-type ids in declaration order from a shared counter that starts at 1, so ORIGIN is
 * 1 and FIFTH is 5. Reordering these fields renumbers every id.
 */
package com.ss.android.module.exposed.publish.origincontent;

public interface OriginViewType {

    int VIEW_TYPE_ORIGIN = OriginViewTypeCounter.sCounter++;

    int VIEW_TYPE_SECOND = OriginViewTypeCounter.sCounter++;

    int VIEW_TYPE_THIRD = OriginViewTypeCounter.sCounter++;

    int VIEW_TYPE_FOURTH = OriginViewTypeCounter.sCounter++;

    int VIEW_TYPE_FIFTH = OriginViewTypeCounter.sCounter++;

    int originViewType();

    class OriginViewTypeCounter {
        static int sCounter = 1;
    }
}
