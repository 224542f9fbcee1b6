/*
 * A comment that Moshi reads from JSON and that is also written to and read from a Parcel by hand.
 */
package com.soltelix.base.api.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * One comment. It is Parcelable because new comments also arrive by push, in an intent extra.
 */
data class CommentData(
    @field:Json(name = "id")
    val id: Long?,
    @field:Json(name = "user_name")
    val userName: String?,
    @field:Json(name = "avatar_url")
    val avatarUrl: String?,
    @field:Json(name = "content")
    val content: String?,
    @field:Json(name = "total_like")
    var totalLike: Int = 0
) : Parcelable {

    /**
     * Field order here must match createFromParcel; id goes through writeValue so that a null id
     * survives, while totalLike is a plain int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(userName)
        dest.writeString(avatarUrl)
        dest.writeString(content)
        dest.writeInt(totalLike)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommentData> {
            // Reads back in the same order as writeToParcel; readValue returns the boxed Long, or
            // the null that writeValue wrote.
            override fun createFromParcel(source: Parcel) = CommentData(
                source.readValue(null) as Long?, source.readString(), source.readString(), source.readString(),
                source.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<CommentData>(size)
        }
    }
}
