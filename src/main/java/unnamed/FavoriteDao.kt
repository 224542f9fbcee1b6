/*
 * Room access to the favorite table: read all rows, upsert, delete one by id, or clear it.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorite")
    fun getAll(): List<FavoriteEntity>

    /**
     * A row whose id already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg favorite: FavoriteEntity)

    @Query("DELETE FROM favorite WHERE id = :movieId")
    fun delete(movieId: Int)

    @Query("DELETE FROM favorite")
    fun deleteAll()
}
