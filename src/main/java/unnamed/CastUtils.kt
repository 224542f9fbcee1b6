package unnamed

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory

object CastUtils {
    /** Lets the button list the Cast receivers (CastButtonFactory.setUpMediaRouteButton). */
    fun setupMediaRouteButton(context: Context?, button: MediaRouteButton) =
        CastButtonFactory.setUpMediaRouteButton(context, button)
}
