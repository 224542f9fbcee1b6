/*
 * Plain JUnit checks of two helpers. pageRangeOf(total, episode) gives the block of fifty that
 * holds an episode, cut at the total. ServerTypeComparator orders servers with iframe ones last.
 */
package com.soltelix.mainapp.main.detail

import com.soltelix.base.api.model.ServerData
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.EpisodePageRange
import unnamed.ServerTypeComparator
import unnamed.pageRangeOf

/** The rules of the episode blocks and of the server order. */
class DetailRulesTest {

    @Test
    fun anEpisodeBelongsToTheBlockOfFiftyThatHoldsItAndTheLastBlockEndsAtTheTotal() {
        assertEquals(EpisodePageRange(1, 50), pageRangeOf(120, 50))
        assertEquals(EpisodePageRange(51, 100), pageRangeOf(120, 51))
        assertEquals(EpisodePageRange(101, 120), pageRangeOf(120, 120))
        // A total of zero with episode zero still gives the one-episode block 1–1.
        assertEquals(EpisodePageRange(1, 1), pageRangeOf(0, 0))
    }

    @Test
    fun iframeServersComeLastWhateverTheirCaseAndTheOthersKeepTheirOrder() {
        val servers = listOf(ServerData("a", "IFrame", null), ServerData("b", "mp4", null), ServerData("c", null, null),
            ServerData("d", "iframe", null), ServerData("e", "hls", null))
        // sortedWith is stable. "IFrame" and "iframe" both sort last, keeping a before d, while
        // mp4, a null type and hls keep their order b, c, e.
        assertEquals(listOf("b", "c", "e", "a", "d"), servers.sortedWith(ServerTypeComparator()).map { it.name })
    }
}
