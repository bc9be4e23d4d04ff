// Stand-in for a hidden Android platform interface gone from SDK 35 that Fresco 1.3.0's image pipeline still uses.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
