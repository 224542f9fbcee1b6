/*
 * Holds two LiveData, one for the favorites list and one for its failures; AllFavoritesObserver,
 * an inner ResultObserver, fills one or the other.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.Error
import com.soltelix.base.datahandling.ResultObserver

/**
 * The favorites screen's list, read from the local database.
 */
class FavoritesViewModel(val db: ContentRepository) : BaseViewModel() {
    val favoritesLiveData = MutableLiveData<List<FavoriteEntity>>()
    val errorLiveData = MutableLiveData<Error>()

    inner class AllFavoritesObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            // The cast is unchecked: data is taken to be a list of FavoriteEntity.
            favoritesLiveData.value = data as List<FavoriteEntity>
        }

        override fun onError(err: Error) {
            errorLiveData.value = err
        }
    }
}
