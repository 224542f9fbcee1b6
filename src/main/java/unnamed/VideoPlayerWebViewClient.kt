package unnamed

import android.webkit.WebView
import android.webkit.WebViewClient
import com.soltelix.mainapp.main.ifameplayer.IframePlayerActivity
import kotlinx.android.synthetic.main.activity_ifame_player.tv_error_load_video

/** The player's page: when the movie's own page cannot be loaded, the error label shows. */
class VideoPlayerWebViewClient(val activity: IframePlayerActivity, val movieUrl: String) : WebViewClient() {
    @Suppress("OverridingDeprecatedMember")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (failingUrl == movieUrl) activity.tv_error_load_video.goneIf(false)
    }
}
