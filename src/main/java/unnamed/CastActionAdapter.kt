/*
 * Shows cast actions as single-text rows and gives each bound row a CastActionClickListener, which
 * passes the row's action to the listener this adapter holds at the moment of the tap.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R

/** The rows of the cast action dialog (rcv_cast_action); a tap hands the row's action on. */
class CastActionAdapter(val context: Context) : RecyclerView.Adapter<CastActionAdapter.ActionViewHolder>() {

    interface Listener {
        fun onItemClick(data: CastAction)
    }

    class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_spinner_item)
    }

    /**
     * A null entry still takes a row but is left unbound.
     */
    var actions: MutableList<CastActionItem?> = mutableListOf()
    var listener: Listener? = null

    override fun getItemCount(): Int = actions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder =
        ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false))

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        val item = actions[position] ?: return
        holder.title.text = item.title
        // The click listener reads the adapter's listener when tapped, not when bound, so a
        // listener set after binding still gets the clicks.
        holder.itemView.setOnClickListener(CastActionClickListener(this, item))
    }
}
