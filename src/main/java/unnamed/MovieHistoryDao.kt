/*
 * Room queries for movie history: all rows with the newest update_at first, one row by id,
 * inserts, updates and clearing.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MovieHistoryDao {

    @Query("SELECT * FROM moviehistory ORDER BY update_at DESC")
    fun getAll(): List<MovieHistory>

    /**
     * Yields null when no row matches the id.
     */
    @Query("SELECT * FROM moviehistory WHERE id LIKE :id LIMIT 1")
    fun getById(id: Int): MovieHistory?

    @Insert
    fun insert(vararg histories: MovieHistory)

    @Insert
    fun insertAndGetId(history: MovieHistory): Long

    @Update
    fun update(history: MovieHistory): Int

    @Query("DELETE FROM moviehistory")
    fun deleteAll()
}
