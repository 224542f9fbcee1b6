package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.AvatarData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.FrameData
import com.soltelix.base.api.model.SelectFrameRequest
import com.soltelix.base.api.model.ShopAvatarData
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult

/**
 * The store: the user's avatars, the avatar frames, and buying or selecting them.
 */
class StoreViewModel(val movieRepository: MovieRepository) : BaseViewModel() {
    val shopAvatarLiveData = MutableLiveData<ShopAvatarData>()
    val avatarListLiveData = MutableLiveData<List<AvatarData>>()
    val frameListLiveData = MutableLiveData<List<FrameData>>()
    /** Coins to deduct from the shown balance; null after a selection, which costs nothing. */
    val storeFrameLiveData = MutableLiveData<Int?>()
    /** Whether the last purchase (a frame, or an uploaded avatar) went through. */
    val purchaseLiveData = MutableLiveData<Boolean>()

    /** The server takes the buyer from the user-id header of the request (the saved user). */
    fun buyFrame(userId: Int, frameId: Int) {
        val appRepository = movieRepository.appRepository
        compositeDisposable.add(
            appRepository.movieApi.buyAvatarFrame(SelectFrameRequest(frameId)).retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
                .subscribeWith(BuyFrameObserver())
        )
    }

    private fun fetchFrames() {
        val appRepository = movieRepository.appRepository
        compositeDisposable.add(
            appRepository.movieApi.getAvatarFrames().retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
                .subscribeWith(FetchFrameObserver())
        )
    }

    inner class ShopAvatarObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            val shopAvatarData = data as ShopAvatarData
            shopAvatarLiveData.value = shopAvatarData
            avatarListLiveData.value = shopAvatarData.data.orEmpty()
        }

        override fun onError(err: Error) {
        }
    }

    inner class FetchFrameObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            frameListLiveData.value = data as List<FrameData>
        }

        override fun onError(err: Error) {
        }
    }

    inner class SelectObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            storeFrameLiveData.value = null
        }

        override fun onError(err: Error) {
        }
    }

    inner class UploadAvatarObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            avatarListLiveData.value = data as List<AvatarData>
            purchaseLiveData.value = true
        }

        override fun onError(err: Error) {
            purchaseLiveData.value = false
        }
    }

    /** A bought frame is reloaded with the others, so it shows as bought. */
    inner class BuyFrameObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            purchaseLiveData.value = true
            fetchFrames()
        }

        override fun onError(err: Error) {
            purchaseLiveData.value = false
        }
    }
}
