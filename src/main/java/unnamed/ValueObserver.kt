package unnamed

import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * kind 0: the number of comments in all; "load more" shows while fewer are listed.
 * kind 1: the number of episodes in all; the block grid shows when there is more than one block.
 */
class ValueObserver(@JvmField val kind: Int, @JvmField val fragment: DetailFragment) : Observer<Int> {

    override fun onChanged(value: Int?) {
        if (value == null || fragment.view == null) return
        when (kind) {
            0 -> fragment.findCachedViewById(R.id.btn_load_more_comment)
                ?.goneIf((fragment.detailViewModel.comments.value?.data?.size ?: 0) >= value)
            1 -> fragment.findCachedViewById(R.id.rcv_episode_block)?.goneIf(value <= EPISODES_PER_BLOCK)
            else -> throw IllegalArgumentException("No value $kind")
        }
    }
}
