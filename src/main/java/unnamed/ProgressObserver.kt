package unnamed

import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.ui.PlayerView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** An episode's download links are being fetched (true) or not (false); both lists show it. */
class ProgressObserver(@JvmField val fragment: DetailFragment) : Observer<Boolean> {

    override fun onChanged(loading: Boolean?) {
        if (loading == null || fragment.view == null) return
        fragment.downloadEpisodeAdapter?.let { adapter ->
            adapter.isLoading = loading
            adapter.notifyDataSetChanged()
        }
        (fragment.findCachedViewById(R.id.exo_player) as PlayerView?)
            ?.findViewById<ProgressBar>(R.id.download_progressing)?.goneIf(!loading)
    }
}
