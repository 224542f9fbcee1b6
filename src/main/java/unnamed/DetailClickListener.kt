package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * The detail screen's buttons, by index: 0 back, 1 favorite, 2 share, 3 rate, 4 report,
 * 5 watch a single movie, 6 download a single movie, 7 episode list in watch mode,
 * 8 episode list in download mode.
 */
class DetailClickListener(@JvmField val index: Int, @JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val viewModel = fragment.detailViewModel
        when (index) {
            0 -> fragment.mainActivity?.onBackPressed()
            1 -> viewModel.toggleFavorite()
            2 -> {
                val name = viewModel.movieDetail.value?.movieName ?: return
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.detail_share_text, name))
                fragment.startActivity(Intent.createChooser(send, fragment.getString(R.string.detail_share)))
            }
            3 -> DetailFragment.showRateDialog(fragment)
            4 -> DetailFragment.showReportDialog(fragment)
            5 -> {
                // A single movie has one episode; its servers open the server dialog.
                val movie = viewModel.episodeListData.value?.data?.firstOrNull() ?: return
                viewModel.currentEpisode = movie
                viewModel.setServers(movie.serverData.orEmpty())
            }
            6 -> {
                val movie = viewModel.episodeListData.value?.data?.firstOrNull() ?: return
                fragment.downloadEpisodeListener.onExpand(DownloadEpisodeItem(movie))
            }
            7, 8 -> {
                fragment.isWatchMode = index == 7
                (fragment.findCachedViewById(R.id.btn_watch_mode) as TextView?)?.markSelected(fragment.isWatchMode)
                (fragment.findCachedViewById(R.id.btn_download_mode) as TextView?)?.markSelected(!fragment.isWatchMode)
                fragment.updateEpisodeList()
            }
            else -> throw IllegalArgumentException("No detail button $index")
        }
    }
}
