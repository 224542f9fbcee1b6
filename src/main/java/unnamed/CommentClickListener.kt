package unnamed

import android.view.View
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * The comment box and list, by index: 0 tapping the comment box (asks for a name first when the
 * user has none), 1 send, 2 reload the first page, 3 load the next page.
 */
class CommentClickListener(@JvmField val index: Int, @JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> if (fragment.userDataViewModel.getSavedUserName().isNullOrBlank()) fragment.submitComment()
            1 -> fragment.submitComment()
            2 -> {
                fragment.currentPage = 1
                loadComments()
            }
            3 -> {
                fragment.currentPage += 1
                loadComments()
            }
            else -> throw IllegalArgumentException("No comment button $index")
        }
    }

    private fun loadComments() {
        val movieId = fragment.detailViewModel.movieDetail.value?.id ?: return
        fragment.detailViewModel.loadComments(movieId, fragment.userDataViewModel.getSavedUserId(), fragment.currentPage, fragment.pageSize)
    }
}
