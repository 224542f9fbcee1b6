package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.showall.ShowAllFragment

// One observer for several ShowAllFragment events; action selects which one.
class ShowAllObserver<T>(val action: Int, val target: Any) : Observer<Any?> {
	/**
	 * The target must be a ShowAllFragment, and obj must be a Boolean or null.
	 */
	override fun onChanged(obj: Any?) {
		when (this.action) {
			0 -> {
				// A null value leaves the adapter as it is; otherwise every row is rebound.
				val bool = obj as Boolean?
				if (bool != null) {
					val adapter = (this.target as ShowAllFragment).adapter
					if (adapter != null) {
						adapter.enabled = bool
						adapter.notifyDataSetChanged()
					}
				}
			}
			1 -> {
				// Only true runs the trigger; false and null are ignored.
				if ((obj as Boolean?) == true) {
					ShowAllFragment.handleRefresh(this.target as ShowAllFragment)
				}
			}
			2 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.showRateDialog(this.target as ShowAllFragment)
				}
			}
			3 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.openContact(this.target as ShowAllFragment)
				}
			}
			4 -> {
				if ((obj as Boolean?) == true) {
					ShowAllFragment.navigateHome(this.target as ShowAllFragment)
				}
			}
			else -> {
				throw NullPointerException()
			}
		}
	}
}
