package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.FrameData

/**
 * The avatar frames in the store. Each shows what a tap does: buy it for its price, use a frame
 * already bought, or nothing for the frame in use. A frame chosen for use is flagged isUsing at
 * once, so StoreFrameObserver can move the selection to it when the server agrees.
 */
class FrameAdapter(val context: Context) : RecyclerView.Adapter<FrameAdapter.FrameViewHolder>() {

    interface FrameSelectListener {
        fun onFrameBuy(frame: FrameData)
        fun onFrameSelect(frame: FrameData)
    }

    class FrameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.frame_image)
        val name: TextView = view.findViewById(R.id.frame_name)
        val action: TextView = view.findViewById(R.id.frame_action)
    }

    var listener: FrameSelectListener? = null

    var frames: List<FrameData> = emptyList()

    var selectedFrame: FrameData? = null

    override fun getItemCount() = frames.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_frame, parent, false))

    override fun onBindViewHolder(holder: FrameViewHolder, position: Int) {
        val frame = frames[position]
        Glide.with(context).load(frame.url).into(holder.image)
        holder.name.text = frame.name
        val color = when {
            frame.isUsing == true -> {
                holder.action.text = context.getString(R.string.frame_using)
                holder.action.setOnClickListener(null)
                R.color.frame_using
            }
            frame.isBought == true -> {
                holder.action.text = context.getString(R.string.frame_use)
                holder.action.setOnClickListener {
                    frame.isUsing = true
                    listener?.onFrameSelect(frame)
                }
                R.color.frame_use
            }
            else -> {
                holder.action.text = context.getString(R.string.frame_price, frame.price ?: 0)
                holder.action.setOnClickListener { listener?.onFrameBuy(frame) }
                R.color.frame_buy
            }
        }
        holder.action.setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
