package kotlinx.android.synthetic.main.activity_ifame_player

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.soltelix.R

/** The views of activity_ifame_player that IframePlayerActivity reads by their ids. */
val Activity.webview_video: WebView get() = findViewById(R.id.webview_video)

val Activity.tv_error_load_video: TextView get() = findViewById(R.id.tv_error_load_video)
