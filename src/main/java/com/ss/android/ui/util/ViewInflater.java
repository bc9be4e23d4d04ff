package com.ss.android.ui.util;

/**
 * The same inflater under the package name older callers import.
 */
public class ViewInflater extends com.ss.android.ui.utils.ViewInflater {
}
