package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.navigation.NavigationView

private typealias ab<T> = CustomTarget<T>
private typealias jb<R> = Transition<R>

class BackgroundImageLoader(
    val host: MainActivityHost,
    val imageUrl: String?
): Runnable {
    override fun run() {
        // Does nothing when imageUrl is null.
        imageUrl?.let {
            val builder = ImageLoader.with(host.activity).asBitmap()
            builder.load(it).into(object : ab<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: jb<in Bitmap>?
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
