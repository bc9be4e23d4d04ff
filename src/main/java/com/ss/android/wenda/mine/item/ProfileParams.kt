package com.ss.android.wenda.mine.item

import com.ss.android.wenda.api.entity.mine.UserBrow

/**
 * What a profile page is showing: the user, where it was opened from and the last loaded profile.
 */
class ProfileParams {
    var userId: Long = 0
    var gdExtJson: String? = ""
    var enterFrom: String? = ""
    var userBrow: UserBrow? = null
}
