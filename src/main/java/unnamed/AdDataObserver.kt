package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.AdData
import com.soltelix.mainapp.main.MainActivity

/** Starts the ad SDKs once the app config has brought the ad settings. */
class AdDataObserver(val activity: MainActivity) : Observer<AdData?> {

    override fun onChanged(adData: AdData?) {
        if (adData != null) {
            activity.initAds(adData)
        }
    }
}
