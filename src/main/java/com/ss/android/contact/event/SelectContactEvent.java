package com.ss.android.contact.event;

/**
 * A row picked in the mention list: the user or topic id, its name and schema, the row's type,
 * whether it is a real user or topic (false for the typed name without a match), and the row's
 * position.
 */
public class SelectContactEvent {
    public final String id;
    public final String name;
    public final String schema;
    public final int type;
    public final boolean valid;
    public final int position;

    public SelectContactEvent(String id, String name, String schema, int type, boolean valid, int position) {
        this.id = id;
        this.name = name;
        this.schema = schema;
        this.type = type;
        this.valid = valid;
        this.position = position;
    }
}
