package unnamed

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * Follows the local player: the play and pause buttons track it, an error shows the error text,
 * and at the end of an episode the next one, when prepared, plays on a server like the one used.
 */
class PlayerListener(@JvmField val fragment: DetailFragment) : Player.Listener {

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        val playerView = fragment.findCachedViewById(R.id.exo_player) as PlayerView? ?: return
        playerView.findViewById<ImageButton>(R.id.btn_exo_play)?.goneIf(playWhenReady)
        playerView.findViewById<ImageButton>(R.id.btn_exo_pause)?.goneIf(!playWhenReady)
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (fragment.view == null) return
        when (state) {
            Player.STATE_READY -> {
                fragment.findCachedViewById(R.id.tv_error_load_video)?.gone()
                if (fragment.castPlayerState == CastPlayerState.ENDED) fragment.castPlayerState = CastPlayerState.IDLE
                fragment.updateSkipIntroButton()
            }
            Player.STATE_ENDED -> {
                // Play then starts the episode again, unless the next one follows.
                fragment.castPlayerState = CastPlayerState.ENDED
                playNextEpisode()
            }
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        val errorView = fragment.findCachedViewById(R.id.tv_error_load_video) as TextView? ?: return
        errorView.visibility = View.VISIBLE
    }

    private fun playNextEpisode() {
        val viewModel = fragment.detailViewModel
        val next = viewModel.nextEpisodeData ?: return
        val servers = viewModel.nextServers.orEmpty()
        // The server of the same name as the one playing, else the first (non-iframe ones come first).
        val server = servers.firstOrNull { it.name != null && it.name == fragment.selectedServer?.name }
            ?: servers.firstOrNull() ?: return
        val number = viewModel.nextEpisode
        fragment.saveWatchHistory()
        fragment.episodeNumber = number
        viewModel.currentEpisode = next
        // The episode after the new one, when it is in the loaded block.
        viewModel.nextEpisodeData = fragment.episodeAdapter?.getItemAt(number)
        viewModel.nextServers = null
        fragment.episodePageAdapter?.selectPage(number)
        markEpisode(number)
        fragment.playServer(server)
    }

    /** Marks the episode now playing in the episode list, when its row is loaded. */
    private fun markEpisode(number: Int) {
        val adapter = fragment.episodeAdapter ?: return
        val index = number - adapter.blockStart
        if (index !in adapter.items.indices) return
        adapter.select(index)
        adapter.recyclerView.post(EpisodeScrollTask(adapter, index))
    }
}
