package unnamed

/** Scrolls the episode list so that the row at [position] comes into view. */
class EpisodeScrollTask(private val adapter: EpisodeAdapter, private val position: Int) : Runnable {
    override fun run() {
        adapter.recyclerView.scrollToPosition(position)
    }
}
