package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.navigation.NavigationView

class BackgroundImageLoader(
    val host: SideMenuThemeObserver,
    val imageUrl: String?
): Runnable {
    override fun run() {
        // Does nothing when imageUrl is null.
        imageUrl?.let {
            Glide.with(host.activity).asBitmap().load(it).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The bitmap arrives later. A finishing or destroyed activity is skipped so
                    // its views are not touched.
                    if (host.activity.isFinishing || host.activity.isDestroyed) return
                    val background = BitmapDrawable(host.activity.resources, resource)
                    (host.activity.findCachedView(R.id.side_menu) as NavigationView?)?.background = background
                }

                // Nothing happens on a placeholder, so the current background stays.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }
}
