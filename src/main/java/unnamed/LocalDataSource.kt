/*
 * Declares the Room database over four entity tables along with the DAOs that query them; build
 * opens it by its file name.
 */
package unnamed

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's Room database: favorites, movie and series history, search history. */
@Database(entities = [FavoriteEntity::class, MovieHistory::class, ContentItem::class, SearchHistory::class], version = 1, exportSchema = false)
abstract class LocalDataSource : RoomDatabase() {
    abstract fun favoriteDao(): FavoriteDao
    abstract fun movieHistoryDao(): MovieHistoryDao
    abstract fun contentItemDao(): ContentItemDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun countDao(): CountDao

    /**
     * Room refuses queries on the main thread by default, and this builder does not allow them, so
     * callers must use a worker thread.
     */
    fun getContentItem(movieId: Int): ContentItem? = contentItemDao().getById(movieId)

    companion object {
        // Each call builds a new database object over the same file.
        fun build(context: Context): LocalDataSource =
            Room.databaseBuilder(context, LocalDataSource::class.java, "wiwi.db").build()
    }
}
