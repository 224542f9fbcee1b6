/*
 * Supplies the fixed playback speeds to a spinner and formats each one through
 * R.string.speed_item; the position doubles as the item id.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.soltelix.R

/** The playback speeds of the player's speed_spinner; the entry at index 1 is normal speed. */
class SpeedAdapter(val context: Context) : BaseAdapter() {
    val speeds = listOf(0.5f, 1.0f, 1.25f, 1.5f, 2.0f)

    override fun getCount(): Int = speeds.size

    /**
     * Returns the Float multiplier boxed as Any, so callers cast it back.
     */
    override fun getItem(position: Int): Any = speeds[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only its text is rewritten.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false)
        view.findViewById<TextView>(R.id.tv_spinner_item).text = context.getString(R.string.speed_item, speeds[position])
        return view
    }
}
