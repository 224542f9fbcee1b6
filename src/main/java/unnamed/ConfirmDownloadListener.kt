package unnamed

import android.view.View
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * The download confirm dialog, by index: 0 close it, 1 watch a rewarded video for coins (too few
 * coins), 2 pay 10 coins and download after an ad.
 */
class ConfirmDownloadListener(@JvmField val index: Int, @JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                fragment.downloadDialog?.dismiss()
                fragment.isDownloadDialogShown = false
            }
            1 -> fragment.showAd()
            2 -> {
                fragment.downloadDialog?.dismiss()
                fragment.isDownloadDialogShown = false
                // The ad's close callback sees this flag and downloads instead of playing.
                fragment.downloadAfterAd = true
                fragment.showAd()
            }
            else -> throw IllegalArgumentException("No download button $index")
        }
    }
}
