package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One watched movie or series; MovieHistoryDao reads it by id and orders it by update_at. */
@Entity(tableName = "moviehistory")
data class MovieHistory(
    @PrimaryKey @ColumnInfo(name = "id") val movieId: Int,
    val movieName: String?,
    val subType: String?,
    val movieType: String?,
    val thumbnail: String?,
    val releaseYear: Int?,
    val lastEpisodeWatched: String?,
    val rate: Float?,
    @ColumnInfo(name = "update_at") val updateAt: Long,
    val lastTimeWatched: Long?
)
