package unnamed

/** The number of episodes in one block of the episode list. */
const val EPISODES_PER_BLOCK = 50

/** A block of episodes, numbered from 1 and inclusive at both ends, e.g. 51..100. */
data class EpisodePageRange(val startEpisode: Int, val endEpisode: Int)

/** The block of [EPISODES_PER_BLOCK] episodes that holds [episode] among [total] episodes. */
fun pageRangeOf(total: Int, episode: Int): EpisodePageRange {
    val start = (maxOf(episode, 1) - 1) / EPISODES_PER_BLOCK * EPISODES_PER_BLOCK + 1
    return EpisodePageRange(start, maxOf(start, minOf(start + EPISODES_PER_BLOCK - 1, total)))
}
