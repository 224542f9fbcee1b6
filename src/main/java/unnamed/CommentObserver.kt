package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.GetCommentResponse
import com.soltelix.mainapp.main.detail.DetailFragment

/** Shows the comments loaded so far, a posted one on top. */
class CommentObserver(@JvmField val fragment: DetailFragment) : Observer<GetCommentResponse> {

    override fun onChanged(response: GetCommentResponse?) {
        if (response == null) return
        fragment.commentAdapter?.setComments(response.data.orEmpty())
    }
}
