/*
 * Wraps a Kotlin lambda as a Runnable so it can be posted to a Handler.
 */
package com.ss.android.wenda.editor.original

internal class MainThreadTask(private val task: () -> Unit) : Runnable {
    override fun run() {
        task.invoke()
    }
}
