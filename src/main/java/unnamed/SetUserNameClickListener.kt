package unnamed

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.soltelix.R
import com.soltelix.mainapp.main.profile.ProfileFragment

/**
 * The set button of the name dialog. A blank name is ignored; a change of name (the first one is
 * free) needs at least changeNamePrice coins; otherwise the name goes to the confirmation.
 */
class SetUserNameClickListener(
    val fragment: ProfileFragment,
    val noUserName: Boolean,
    val coins: Int,
    val changeNamePrice: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = fragment.userNameDialog?.findViewById<EditText>(R.id.edt_user_name)?.text?.toString()?.trim()
        if (name.isNullOrEmpty()) return
        if (!noUserName && coins < changeNamePrice) {
            Toast.makeText(fragment.context, fragment.getString(R.string.error_not_enough_coin), Toast.LENGTH_SHORT).show()
            return
        }
        fragment.showNameConfirmDialog(name)
    }
}
