/*
 * Declares two source-retained marker annotations and a TAG holding the class's simple name.
 */
package com.ss.android.comment

class RichTextDataTracker {
    @Retention(AnnotationRetention.SOURCE)
    annotation class LinkTypeString

    @Retention(AnnotationRetention.SOURCE)
    annotation class SourceFrom

    companion object {
        private val TAG: String = RichTextDataTracker::class.java.simpleName
    }
}
