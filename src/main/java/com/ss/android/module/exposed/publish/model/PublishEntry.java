/*
 * Declares an abstract base type with one empty concrete subclass nested inside it.
 */
package com.ss.android.module.exposed.publish.model;

public abstract class PublishEntry {

    public static class DefaultPublishEntry extends PublishEntry {
    }
}
