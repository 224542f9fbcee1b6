package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.google.android.material.navigation.NavigationView

class BackgroundImageLoader(
    val host: MainActivityHost,
    val imageUrl: String?
): Runnable {
    override fun run() {
        // Does nothing when imageUrl is null.
        imageUrl?.let {
            val builder = d2.g(host.activity).j()
            builder.H = it
            builder.K = true
            builder.C(object : ab<Bitmap>() {
                override fun b(
                    resource: Bitmap,
                    transition: jb<in Bitmap>?
                ) {
                    // The bitmap arrives later. A finishing or destroyed activity is skipped so
                    // its views are not touched.
                    if (host.activity.isFinishing || host.activity.isDestroyed) return
                    val background = BitmapDrawable(host.activity.resources, resource)
                    (host.activity.findCachedViewById(R.id.side_menu) as NavigationView?)?.background = background
                }

                // Nothing happens on a placeholder, so the current background stays.
                override fun g(placeholder: Drawable?) {
                }
            })
        }
    }
}
