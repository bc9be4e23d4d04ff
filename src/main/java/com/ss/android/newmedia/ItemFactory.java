/*
 * Declares a factory whose createItem returns an item of the MediaAppData subtype T.
 */
package com.ss.android.newmedia;

public interface ItemFactory<T extends MediaAppData> {
    /**
     * create item
     */
    public T createItem();
}
