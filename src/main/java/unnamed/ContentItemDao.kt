/*
 * Reads and writes series history rows in Room; an insert overwrites the row with the same movie
 * id, so each series keeps one row.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ContentItemDao {
    @Query("SELECT * FROM contentitem ORDER BY seriUpdateTime DESC")
    fun getAll(): List<ContentItem>

    /**
     * Null when the series has no row.
     */
    @Query("SELECT * FROM contentitem WHERE movieId = :movieId LIMIT 1")
    fun getById(movieId: Int): ContentItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItems(vararg item: ContentItem)

    /**
     * Returns the number of rows changed; 0 when no row has the item's movie id.
     */
    @Update
    fun update(item: ContentItem): Int

    @Query("DELETE FROM contentitem")
    fun clear()
}
