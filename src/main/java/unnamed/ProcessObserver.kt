package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.base.api.model.Error
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * kind 0: the user's info could not be fetched, so a comment waiting for it is dropped.
 * kind 1: an episode's download links were read (true) or could not be (false).
 */
class ProcessObserver(@JvmField val kind: Int, @JvmField val fragment: DetailFragment) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val context = fragment.context ?: return
        when (kind) {
            0 -> if (fragment.commentWaitsForUser) {
                fragment.commentWaitsForUser = false
                Toast.makeText(context, (value as Error?)?.message.orEmpty(), Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val item = fragment.detailViewModel.downloadEpisode ?: return
                if (value == true) {
                    fragment.downloadEpisodeListener.onExpand(item)
                } else if (value == false) {
                    item.isExpand = false
                    Toast.makeText(context, R.string.detail_no_download, Toast.LENGTH_SHORT).show()
                }
            }
            else -> throw IllegalArgumentException("No process $kind")
        }
    }
}
