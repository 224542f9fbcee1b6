package unnamed

import android.view.View
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.series.SeriesFragment

/** The header's menu button opens the side menu. */
class SeriesMenuClickListener(val fragment: SeriesFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as? MainActivity)?.openDrawer2()
    }
}
