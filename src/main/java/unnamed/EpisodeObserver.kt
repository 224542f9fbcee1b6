package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.ListEpisodeData
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * Shows a loaded page of episodes. When the episode after the playing one was waiting for its
 * page, its servers are prepared from it.
 */
class EpisodeObserver(@JvmField val fragment: DetailFragment) : Observer<ListEpisodeData> {

    override fun onChanged(data: ListEpisodeData?) {
        if (data == null || fragment.view == null) return
        fragment.updateEpisodeList()
        val viewModel = fragment.detailViewModel
        if (viewModel.nextEpisode > 0 && viewModel.nextEpisodeData == null) {
            fragment.episodeAdapter?.getItemAt(viewModel.nextEpisode - 1)?.let { next ->
                viewModel.nextEpisodeData = next
                viewModel.prepareNextServers(viewModel.currentEpisode?.serverData.orEmpty())
            }
        }
    }
}
