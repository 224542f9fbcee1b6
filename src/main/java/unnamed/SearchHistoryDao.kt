/*
 * Room DAO for the searchhistory table: reads all rows, inserts a row and returns its row id,
 * updates a row and returns the count changed.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SearchHistoryDao {
    @Query("SELECT * FROM searchhistory")
    fun getAllHistory(): List<SearchHistory>

    @Insert
    fun insertHistory(history: SearchHistory): Long

    @Update
    fun updateHistory(history: SearchHistory): Int
}
