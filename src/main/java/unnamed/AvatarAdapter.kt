/*
 * Binds avatar data to circular image rows, loading each url with Glide, and reports a tap through
 * an optional listener. The owner swaps in a new list by assigning avatars and must notify the
 * adapter itself, as AvatarListObserver does.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.AvatarData
import de.hdodenhof.circleimageview.CircleImageView

/** The user's avatars in the store; a tap selects one. */
class AvatarAdapter(val context: Context) : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

    interface AvatarSelectListener {
        fun onAvatarSelect(avatar: AvatarData)
    }

    /**
     * The item layout's root must be a CircleImageView, or the cast in onCreateViewHolder throws.
     */
    class AvatarViewHolder(val image: CircleImageView) : RecyclerView.ViewHolder(image)

    var listener: AvatarSelectListener? = null

    var avatars: List<AvatarData> = emptyList()

    override fun getItemCount() = avatars.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AvatarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_avatar, parent, false) as CircleImageView)

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        val avatar = avatars[position]
        // The placeholder shows while the url loads, which also hides a recycled row's old picture
        // until then.
        Glide.with(context).load(avatar.url).placeholder(R.drawable.user_avatar_default).into(holder.image)
        // The tap reports the avatar bound here; with no listener set it does nothing.
        holder.image.setOnClickListener { listener?.onAvatarSelect(avatar) }
    }
}
