package com.ss.android.wenda.message.cell;

/**
 * View type ids are assigned in declaration order when the interface is initialized: MSG 1,
 * AGGREGATE 2, DIVIDER 3, FOLLOWER 4, NO_LOGIN 5. Reordering the fields changes the ids.
 */
public interface MsgViewTypes {
    // hands out view type ids in declaration order, starting at 1
    class ViewTypeCounter {
        public static int nextId = 1;
    }
    int TYPE_MSG = ViewTypeCounter.nextId++;
    int TYPE_AGGREGATE = ViewTypeCounter.nextId++;
    int TYPE_DIVIDER = ViewTypeCounter.nextId++;
    int TYPE_FOLLOWER = ViewTypeCounter.nextId++;
    int TYPE_NO_LOGIN = ViewTypeCounter.nextId++;

}
