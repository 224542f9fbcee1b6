/*
 * Feeds a list of condition strings to a spinner. It inflates one layout for the selected view and
 * another for each drop-down row, and both show the string at the given position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.soltelix.R

class ConditionSpinnerAdapter(@JvmField val context: Context) : BaseAdapter() {
	@JvmField
	var conditions: List<String> = ArrayList()

	/**
	 * Replaces the list reference and notifies observers so the spinner redraws with the new
	 * entries.
	 */
	fun setConditions(conditions: List<String>) {
		this.conditions = conditions
		notifyDataSetChanged()
	}

	override fun getCount(): Int {
		return conditions.size
	}

	override fun getItem(position: Int): Any {
		return conditions[position]
	}

	/**
	 * The position doubles as the id, so an id matches the same entry only while the list is
	 * unchanged.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
		// convertView is never reused; a new view is inflated on every call.
		val inflatedView: View = LayoutInflater.from(context).inflate(R.layout.item_condition_spinner, parent, false)
		val textView: TextView = inflatedView.findViewById(R.id.condition)
		textView.text = conditions[position]
		return inflatedView
	}

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
		val inflatedView: View =
			LayoutInflater.from(context).inflate(R.layout.item_condition_spinner_dropdown, parent, false)
		val textView = inflatedView.findViewById<TextView>(R.id.condition_dropdown)
		textView.text = conditions[position]
		return inflatedView
	}
}
