package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * The profile screen's wallet: the user's coin balance.
 */
class WalletViewModel : BaseViewModel() {
    val walletLiveData = MutableLiveData<Int>()
}
