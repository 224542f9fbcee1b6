/*
 * Shows comments by merging two sources: pushed comments that addComment puts on top, and the
 * server data that setComments passes in. A pushed comment stays above the server data until that
 * data holds its id, then only the server's copy is shown. Every row forwards like, dislike and
 * report taps to one optional listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.CommentData

/** The title's comments (rcv_comments), newest first, each with like, dislike and report. */
class CommentAdapter(val context: Context) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    interface Listener {
        fun onLike(comment: CommentData)
        fun onDislike(comment: CommentData)
        fun onReport(comment: CommentData)
    }

    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.image_avatar)
        val userName: TextView = view.findViewById(R.id.tv_user_name)
        val content: TextView = view.findViewById(R.id.tv_content)
        val totalLike: TextView = view.findViewById(R.id.tv_total_like)
        val like: TextView = view.findViewById(R.id.btn_like)
        val dislike: TextView = view.findViewById(R.id.btn_dislike)
        val report: TextView = view.findViewById(R.id.btn_report_comment)
    }

    var listener: Listener? = null
    val comments: MutableList<CommentData> = mutableListOf()
    /** Pushed comments, which only this adapter holds until a page from the server has them. */
    private val pushed = mutableListOf<CommentData>()

    /** Shows the comments the view model holds, all pages joined, below the pushed ones. */
    fun setComments(data: List<CommentData>) {
        // For example, pushed [7] with data [7, 6] drops 7 from pushed and shows [7, 6]; with data
        // [6] it shows [7, 6], 7 first. Ids compare with ==, so a pushed null id matches any
        // server comment with a null id.
        pushed.removeAll { p -> data.any { it.id == p.id } }
        comments.clear()
        comments.addAll(pushed + data)
        notifyDataSetChanged()
    }

    /** A new comment goes on top, unless it is shown already. */
    fun addComment(comment: CommentData) {
        // A comment with a null id is always added; one whose id is already shown is skipped, so a
        // repeated push shows once.
        if (comment.id != null && comments.any { it.id == comment.id }) return
        pushed.add(0, comment)
        comments.add(0, comment)
        // Only the new top row is announced; the rows below shift down by one.
        notifyItemInserted(0)
    }

    override fun getItemCount(): Int = comments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder =
        CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = comments[position]
        holder.userName.text = comment.userName.orEmpty()
        holder.content.text = comment.content.orEmpty()
        holder.totalLike.text = comment.totalLike.toString()
        Glide.with(context).load(comment.avatarUrl).into(holder.avatar)
        // Each handler captures the comment bound to this row, so a recycled row reports the
        // comment it shows now.
        holder.like.setOnClickListener { listener?.onLike(comment) }
        holder.dislike.setOnClickListener { listener?.onDislike(comment) }
        holder.report.setOnClickListener { listener?.onReport(comment) }
    }
}
