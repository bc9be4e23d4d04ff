/*
 * Shows the original-content tips dialog loaded from the permission's web content URL. It does
 * nothing when the height is not positive or the activity is null or finishing.
 */
package com.ss.android.wenda.editor.original

import android.app.Activity

class OriginalDialogShower {
    fun showDialog(activity: Activity?, permission: OriginalPermission, height: Int) {
        if (height <= 0) return
        if (activity == null || activity.isFinishing) return
        // Passed as the dialog's isOriginal flag, so onStart hides the confirm button and
        // agreement row and shows the bottom image instead.
        val statementType = true
        val dialog = OriginalTipsDialog(activity, statementType, height.toFloat())
        val agreementUrl = permission.info?.webContentUrl ?: ""
        dialog.setAgreement(agreementUrl)
        try {
            dialog.show()
        } catch (e: Exception) {
            return
        }
    }
}
