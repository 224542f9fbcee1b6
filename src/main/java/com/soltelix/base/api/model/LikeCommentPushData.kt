/*
 * A comment's id and like count, read by Moshi and passed between components as a Parcel.
 */
package com.soltelix.base.api.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * A comment's new like count, pushed in an intent extra.
 */
data class LikeCommentPushData(
    @field:Json(name = "id")
    val id: Long?,
    @field:Json(name = "total_like")
    val totalLike: Int?
) : Parcelable {

    /**
     * Both fields use writeValue, so either may be null; createFromParcel reads them back in this
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(totalLike)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LikeCommentPushData> {
            // The casts restore the boxed types written above.
            override fun createFromParcel(source: Parcel) =
                LikeCommentPushData(source.readValue(null) as Long?, source.readValue(null) as Int?)

            override fun newArray(size: Int) = arrayOfNulls<LikeCommentPushData>(size)
        }
    }
}
