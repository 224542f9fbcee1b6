/*
 * Tints the send-comment button on the detail fragment by whether the comment field holds any
 * text: the active colour for one or more characters, the disabled colour otherwise. Only
 * onTextChanged does any work.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

class CommentTextWatcher(@JvmField val fragment: DetailFragment) : TextWatcher {

	override fun onTextChanged(characters: CharSequence?, start: Int, before: Int, count: Int) {
		// A null sequence counts as length 0, so it gets the disabled tint.
		when ((characters?.length ?: 0) > 0){
			true -> (fragment.findCachedViewById(R.id.btn_send_comment) as ImageView).setColorFilter(
				ContextCompat.getColor(
					fragment.requireContext(),
					R.color.btn_send_comment_active_color
				)
			)
			false -> (fragment.findCachedViewById(R.id.btn_send_comment) as ImageView).setColorFilter(
				ContextCompat.getColor(
					fragment.requireContext(),
					R.color.btn_send_comment_disable_color
				)
			)
		}
	}

	override fun afterTextChanged(editable: Editable?) {

	}

	override fun beforeTextChanged(characters: CharSequence?, start: Int, count: Int, after: Int) {

	}
}
