/*
 * When run, loads imageUrl as a bitmap with Glide, bound to the observer's activity, and sets it
 * as the background of the side_menu navigation view once ready.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.navigation.NavigationView

class BackgroundImageLoader(
    val observer: SideMenuThemeObserver,
    val imageUrl: String?
): Runnable {
    override fun run() {
        // A null URL starts no load and leaves the background unchanged.
        imageUrl?.let {
            Glide.with(observer.activity).asBitmap().load(it).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The bitmap arrives asynchronously, so a finishing or destroyed activity
                    // discards it rather than touching views that are going away.
                    if (observer.activity.isFinishing || observer.activity.isDestroyed) return
                    val background = BitmapDrawable(observer.activity.resources, resource)
                    (observer.activity.findCachedView(R.id.side_menu) as NavigationView?)?.background = background
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }
}
