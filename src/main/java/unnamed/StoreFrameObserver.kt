/*
 * On each value, re-selects the frame in use in the store's frame adapter and, when the value is
 * non-null, spends that many coins.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.store.StoreFragment

class StoreFrameObserver<T>(@JvmField val fragment: StoreFragment) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val coinsToSpend = o as Int?

        fragment.frameAdapter?.let { adapter ->
            val selectedFrame = adapter.selectedFrame
            if (selectedFrame != null) {
                // The old selection is marked unused first, so the new pick is the first other
                // frame still flagged as in use, or null if there is none.
                selectedFrame.isUsing = false
            }
            adapter.selectedFrame =
                adapter.frames.firstOrNull { frame -> frame.isUsing == true }
            adapter.notifyDataSetChanged()
        }

        if (coinsToSpend != null) {
            fragment.spendCoin(coinsToSpend)
        }
    }
}
