package unnamed

import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import com.soltelix.mainapp.main.store.StoreFragment

/** The frame panel has slid out: it is hidden behind the avatar panel. */
class AvatarAnimationListener(val fragment: StoreFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        fragment.view?.findViewById<ConstraintLayout>(R.id.frame_content)?.gone()
    }
}
