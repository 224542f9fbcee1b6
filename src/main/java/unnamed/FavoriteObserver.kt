package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Tells the user when the title was added to or taken out of the favorites. */
class FavoriteObserver(@JvmField val fragment: DetailFragment) : Observer<Boolean> {
    private var shown: Boolean? = null

    override fun onChanged(favorite: Boolean?) {
        val before = shown
        shown = favorite
        val context = fragment.context ?: return
        if (before == null || favorite == null || before == favorite) return
        Toast.makeText(context, if (favorite) R.string.detail_favorite_added else R.string.detail_favorite_removed,
            Toast.LENGTH_SHORT).show()
    }
}
