package kotlinx.android.synthetic.main.fragment_login

import android.widget.Button
import androidx.fragment.app.Fragment
import com.soltelix.R
import com.soltelix.base.ui.WiWiHeaderLayout

/** The views of fragment_login that LoginFragment reads by their ids. */
val Fragment.header_toolbar: WiWiHeaderLayout get() = requireView().findViewById(R.id.header_toolbar)

val Fragment.btn_login: Button get() = requireView().findViewById(R.id.btn_login)

val Fragment.btn_register: Button get() = requireView().findViewById(R.id.btn_register)
