/*
 * Copies an observed frame list into the store's adapter and picks the frame in use.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.FrameData
import com.soltelix.mainapp.main.store.StoreFragment

/** Shows the frames, with the one in use selected. */
class FrameListObserver(val fragment: StoreFragment) : Observer<List<FrameData>?> {
    override fun onChanged(frames: List<FrameData>?) {
        val adapter = fragment.frameAdapter ?: return
        adapter.frames = frames.orEmpty()
        // A null list becomes empty and leaves no selection; if several frames are flagged in use,
        // the first one wins.
        adapter.selectedFrame = adapter.frames.firstOrNull { it.isUsing == true }
        adapter.notifyDataSetChanged()
    }
}
