package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.GetCommentResponse
import com.soltelix.mainapp.main.detail.DetailFragment

/** Shows a page of comments; the first page replaces the list, a later one extends it. */
class CommentObserver(@JvmField val fragment: DetailFragment) : Observer<GetCommentResponse> {

    override fun onChanged(response: GetCommentResponse?) {
        if (response == null) return
        fragment.commentAdapter2?.setComments(response.data.orEmpty(), response.currentPage ?: fragment.currentPage)
    }
}
