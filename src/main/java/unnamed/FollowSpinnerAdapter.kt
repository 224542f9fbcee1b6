/*
 * Supplies a spinner's two rows from a fixed list of string resources. getItem returns the
 * resolved text, the item id is the row position, and getView reuses a recycled row when one is
 * given.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.soltelix.R

/** The choices of follow_spinner: follow the title's new comments (index 0) or not (index 1). */
class FollowSpinnerAdapter(val context: Context) : BaseAdapter() {
    private val choices = listOf(R.string.follow_comments, R.string.unfollow_comments)

    override fun getCount(): Int = choices.size

    override fun getItem(position: Int): Any = context.getString(choices[position])

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false)
        // A recycled row still holds its old text, so the text is set on every call; passing the
        // resource id lets TextView resolve the string itself.
        view.findViewById<TextView>(R.id.tv_spinner_item).setText(choices[position])
        return view
    }
}
