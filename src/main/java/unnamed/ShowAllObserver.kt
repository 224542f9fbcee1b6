/*
 * Routes LiveData emissions to ShowAllFragment, with the action code choosing the reaction. Action
 * 0 copies the value into the adapter's enabled flag and redraws. Actions 1 to 4 run a fragment
 * action only on true, ignoring false and null.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.showall.ShowAllFragment

// One observer for several ShowAllFragment events; action selects which one.
class ShowAllObserver<T>(val action: Int, val target: ShowAllFragment) : Observer<Any?> {
	/**
	 * obj must be a Boolean or null.
	 */
	override fun onChanged(obj: Any?) {
		when (this.action) {
			0 -> {
				// A non-Boolean value fails this cast, while null is skipped below.
				val bool = obj as Boolean?
				if (bool != null) {
					val adapter = this.target.adapter
					if (adapter != null) {
						adapter.enabled = bool
						// All rows are rebound so the new flag reaches every visible item.
						adapter.notifyDataSetChanged()
					}
				}
			}
			1 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.handleRefresh(this.target)
				}
			}
			2 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.showRateDialog(this.target)
				}
			}
			3 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.openContact(this.target)
				}
			}
			4 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.navigateHome(this.target)
				}
			}
			else -> {
				// An unknown action throws on the first emission it receives.
				throw NullPointerException()
			}
		}
	}
}
