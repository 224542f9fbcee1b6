package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A search keyword entered by the user. */
@Entity(tableName = "searchhistory")
data class SearchHistory(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val keyword: String,
    val searchTime: Long
)
