// Stand-in for the maker's retrofit fork: the error type of ExtendedCallback.onError (nothing in the app reads it).
package com.bytedance.retrofit2;

public class SsError {
}
