package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Series history: the episode reached in one series, one row per movie id. */
@Entity(tableName = "contentitem")
data class ContentItem(
    @PrimaryKey val movieId: Int,
    val contentTitle: String?,
    val currentEpisode: Int,
    val totalEpisode: Int,
    val contentThumb: String?,
    val seriUpdateTime: Long
)
