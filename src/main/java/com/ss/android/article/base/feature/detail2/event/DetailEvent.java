package com.ss.android.article.base.feature.detail2.event;

/**
 * Event for detail fragments, identified by its event type.
 */
public class DetailEvent {
    /**
     * Set only by the constructor and not read in this class.
     */
    private int eventType;
    /**
     * The event type is fixed when the event is created.
     */
    public DetailEvent(int eventType){
        this.eventType = eventType;
    }
}
