/*
 * Handles a WebView's full-screen requests. The given view is laid over the activity's decor view
 * and removed again when the page leaves full screen. The view and its callback are held between
 * the two calls.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/** Lets the player's video go full screen over the whole window, and come back. */
class VideoPlayerChromeClient(val activity: Activity) : WebChromeClient() {
    private var fullScreenView: View? = null
    private var fullScreenCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // While one view is already shown, a second request is refused at once by telling its
        // callback that it is hidden.
        if (fullScreenView != null) {
            callback.onCustomViewHidden()
            return
        }
        fullScreenView = view
        fullScreenCallback = callback
        (activity.window.decorView as FrameLayout).addView(
            view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        (activity.window.decorView as FrameLayout).removeView(fullScreenView ?: return)
        fullScreenView = null
        // The WebView is told only after the view has left the window.
        fullScreenCallback?.onCustomViewHidden()
        fullScreenCallback = null
    }
}
