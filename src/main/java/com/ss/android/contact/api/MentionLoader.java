/*
 * Base for loaders that fetch or search items and report through a Handler; it keeps the last
 * search words.
 */
package com.ss.android.contact.api;

import android.os.Handler;

public abstract class MentionLoader {
    protected String searchWords;

    public abstract void loadContacts(long time, Handler handler, int type);

    public abstract void searchContacts(long time, String searchWord, Handler handler, int type);
}
