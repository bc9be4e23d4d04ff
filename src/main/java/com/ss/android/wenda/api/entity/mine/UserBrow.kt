/*
 * Profile summary holding link strings for the user's sections, several counters, the user and
 * share objects, and a blocked flag. Gson fills it from the snake_case keys. It can be passed
 * between Android components as a Parcelable. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them, and that order differs from declaration order.
 */
package com.ss.android.wenda.api.entity.mine

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ss.android.wenda.api.adapter.BooleanTypeAdapter
import com.ss.android.wenda.api.entity.common.ShareInfo
import com.ss.android.wenda.api.entity.common.User

class UserBrow() : Parcelable {

    @SerializedName("digg_schema")
    var diggSchema: String? = ""
    @SerializedName("favor_schema")
    var favorSchema: String? = ""
    @SerializedName("myanswer_schema")
    var myAnswerSchema: String? = ""
    @SerializedName("draft_schema")
    var draftSchema: String? = ""
    @SerializedName("invite_question_schema")
    var inviteQuestionSchema: String? = ""
    @SerializedName("fans_schema")
    var fansSchema: String? = ""
    @SerializedName("follow_schema")
    var followSchema: String? = ""
    @SerializedName("profit_detail_schema")
    var profitDetailSchema: String? = ""

    @SerializedName("user_info")
    var userInfo: User? = null
    @SerializedName("share_data")
    var shareData: ShareInfo? = null
    @SerializedName("follow_count")
    var followCount: Long = 0
    @SerializedName("digg_count")
    var diggCount: Long = 0

    @SerializedName("fans_count")
    var fansCount: Long = 0

    /**
     * The lenient adapter lets this key arrive as a boolean, a number such as 1, or a string such
     * as "true".
     */
    @SerializedName("show_blocked")
    @JsonAdapter(BooleanTypeAdapter::class)
    var showBlocked: Boolean = false


    /**
     * Mirrors writeToParcel: two parcelables, three longs, seven strings, one flag byte, and
     * finally profitDetailSchema. A new field must go at the same position in both methods, or
     * every later value is read from the wrong place.
     */
    constructor(`in`: Parcel) : this() {
        // Passing the class loaders of User and ShareInfo lets the nested Parcelables be
        // instantiated.
        userInfo = `in`.readParcelable<User>(User::class.java!!.getClassLoader())
        shareData = `in`.readParcelable<ShareInfo>(ShareInfo::class.java!!.getClassLoader())
        followCount = `in`.readLong()
        diggCount = `in`.readLong()
        fansCount = `in`.readLong()
        diggSchema = `in`.readString()
        favorSchema = `in`.readString()
        myAnswerSchema = `in`.readString()
        draftSchema = `in`.readString()
        inviteQuestionSchema = `in`.readString()
        fansSchema = `in`.readString()
        followSchema = `in`.readString()
        // The flag is written as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        showBlocked = `in`.readByte().toInt() != 0
        profitDetailSchema = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(userInfo, flags)
        dest.writeParcelable(shareData, flags)
        dest.writeLong(followCount)
        dest.writeLong(diggCount)
        dest.writeLong(fansCount)
        dest.writeString(diggSchema)
        dest.writeString(favorSchema)
        dest.writeString(myAnswerSchema)
        dest.writeString(draftSchema)
        dest.writeString(inviteQuestionSchema)
        dest.writeString(fansSchema)
        dest.writeString(followSchema)
        dest.writeByte(if (showBlocked) 1.toByte() else 0.toByte())
        dest.writeString(profitDetailSchema)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up that name to rebuild instances from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UserBrow> {
        override fun createFromParcel(`in`: Parcel): UserBrow {
            return UserBrow(`in`)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<UserBrow?> {
            return arrayOfNulls(size)
        }
    }


}
