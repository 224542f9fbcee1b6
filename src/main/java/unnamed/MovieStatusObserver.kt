package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.base.api.model.Error
import com.soltelix.mainapp.main.detail.DetailFragment

/** A title whose detail cannot be loaded shows the server's message in place of its name. */
class MovieStatusObserver(@JvmField val fragment: DetailFragment) : Observer<Error> {

    override fun onChanged(error: Error?) {
        if (error == null || fragment.view == null) return
        (fragment.findCachedViewById(R.id.tv_movie_name) as TextView).text = error.message.orEmpty()
    }
}
