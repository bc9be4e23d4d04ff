/*
 * Maps a view type to a row holder: 1000 gives a user contact, 1001 a topic, 1002 an invalid
 * contact, and any other value an empty row. A null context returns null.
 */
package com.ss.android.contact.app;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewHolderFactory {

    public static BaseViewHolder create(Context context, ViewGroup parent, int type) {
        if (context == null) {
            return null;
        }
        switch (type) {
            case 1000:
                return new UserContactViewHolder(parent, context);
            case 1001:
                return new TopicViewHolder(parent, context);
            case 1002:
               return new InvalidContactViewHolder(parent, context);
            default:
               return new EmptyViewHolder(parent, context);
        }
    }
}
