package unnamed

import android.view.View
import android.widget.EditText
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Saves the name the user typed in the set-name dialog, which comments are posted under. */
class SetUserNameListener(@JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = fragment.userNameDialog ?: return
        val name = dialog.findViewById<EditText>(R.id.edt_user_name)?.text?.toString().orEmpty().trim()
        fragment.userDataViewModel.updateUserName(name)
        dialog.dismiss()
    }
}
