package unnamed

import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import com.soltelix.mainapp.main.store.StoreFragment

/** The avatar panel has slid out: it is hidden behind the frame panel. */
class FrameAnimationListener(val fragment: StoreFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        fragment.view?.findViewById<ConstraintLayout>(R.id.ava_content)?.gone()
    }
}
