/*
 * Counts rows in Room, either through a raw query the caller builds or by counting favorites with
 * a given id.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
abstract class CountDao {
    @RawQuery
    abstract fun count(query: SupportSQLiteQuery): Int

    /**
     * The favorite id holds the movie id; 0 means the movie is not a favorite.
     */
    @Query("SELECT COUNT(*) FROM favorite WHERE id = :movieId")
    abstract fun countFavorites(movieId: Int): Int

    /** Counts the favorites of the item's movie. */
    open fun count(item: ContentItem): Int = countFavorites(item.movieId)
}
