package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.base.api.model.MovieSuggestionData
import com.soltelix.mainapp.main.detail.DetailFragment

class SuggestionObserver(
    val fragment: DetailFragment
) : Observer<MovieSuggestionData> {

    override fun onChanged(o: MovieSuggestionData?) {
        // A null value throws. A null data list, or the app being in review, leaves the views
        // and adapter unchanged.
        o!!.data?.let { list ->
            if (fragment.userDataViewModel.inReviewLiveData.value == true) return@let
            (fragment.findCachedViewById(R.id.tv_suggest) as TextView).goneIf(false)
            (fragment.findCachedViewById(R.id.rcv_movies_suggest) as RecyclerView).goneIf(false)
            fragment.suggestionAdapter?.items = list
            fragment.suggestionAdapter?.notifyDataSetChanged()
        }
    }

}
