/*
 * Contract for objects that supply an untyped value when asked.
 */
package com.bytedance.retrofit2;

public interface ValueProvider {
    Object getValue();
}
