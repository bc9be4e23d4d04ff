// Stand-in for the maker's message bus library: the thread a subscriber method is called on.
package com.ss.android.messagebus;

public enum ThreadMode {
    /** On the thread that posts the event. */
    POST,
    /** On the main thread. */
    UI
}
