package unnamed

import android.widget.EditText
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * kind 0: a comment post ended, so the comment box is usable again (true: posted, the text is
 * cleared). kind 1: the title's saved state (favorite, watch history) is being read; once it is
 * (false), the episodes load, starting at the block of the saved episode.
 */
class FlagObserver(@JvmField val kind: Int, @JvmField val fragment: DetailFragment) : Observer<Boolean> {

    override fun onChanged(flag: Boolean?) {
        if (flag == null || fragment.view == null) return
        when (kind) {
            0 -> {
                fragment.findCachedViewById(R.id.cl_comment)?.alpha = 1f
                fragment.setCommentEnabled(true)
                if (flag) (fragment.findCachedViewById(R.id.edt_comment) as EditText).setText("")
            }
            1 -> if (!flag) fragment.loadEpisodes()
            else -> throw IllegalArgumentException("No flag $kind")
        }
    }
}
