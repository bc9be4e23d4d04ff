/*
 * Contract for objects that offer a single release action with no result.
 */
package com.bytedance.retrofit2;

public interface Releasable {
    void release();
}
