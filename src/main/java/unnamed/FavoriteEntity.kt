package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A favorite movie kept on the device; the login sync replaces the whole table. */
@Entity(tableName = "favorite")
data class FavoriteEntity(
    @PrimaryKey @ColumnInfo(name = "id") val movieId: Int,
    val movieName: String?,
    val subType: String?,
    val movieType: String?,
    val thumbnail: String?,
    val releaseYear: Int?,
    val rate: Float?
)
