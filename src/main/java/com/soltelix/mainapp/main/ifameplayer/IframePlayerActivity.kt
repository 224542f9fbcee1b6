/*
 * Plays a video URL passed in the intent inside a full-screen WebView and keeps the screen on
 * while it plays. onCreate configures the WebView and either loads the URL directly or wraps it in
 * an iframe page, then schedules the activity to finish on its own after DELAY. A back press opens
 * a reusable confirm dialog instead of leaving, and onDestroy clears the timer and dialog that
 * onCreate and onBackPressed created. onPause and onResume pass the activity lifecycle on to the
 * WebView.
 */
package com.soltelix.mainapp.main.ifameplayer

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soltelix.R
import kotlinx.android.synthetic.main.activity_ifame_player.*
import unnamed.IframePlayerViewModel
import unnamed.VideoPlayerChromeClient
import unnamed.VideoPlayerWebViewClient
import unnamed.getViewModel
import unnamed.goneIf

class IframePlayerActivity : AppCompatActivity() {

    companion object {
        val TAG: String = IframePlayerActivity::class.java.name

        /**
         * Auto-close timeout in milliseconds, as passed to postDelayed: 600000 ms is ten minutes
         * after onCreate.
         */
        private const val DELAY = 600000L
    }

    /**
     * Built on the first back press and kept for later ones, so the activity holds at most one
     * dialog instance.
     */
    private var confirmDialog: Dialog? = null

    private val viewModel: IframePlayerViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(IframePlayerViewModel::class, null, null) }
    /**
     * Created while the activity is constructed on the main thread, so the delayed finish runs on
     * the main looper.
     */
    private val handler = Handler()

    /**
     * Does not call super, so back never leaves directly; only the dialog's OK button finishes the
     * activity, and cancel just dismisses the dialog.
     */
    override fun onBackPressed() {
        if (confirmDialog == null) {
            confirmDialog = Dialog(this)
            confirmDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            confirmDialog?.setContentView(R.layout.dialog_confirm)
            confirmDialog?.findViewById<TextView?>(R.id.title)?.text = getString(R.string.confirm_title)
            confirmDialog?.findViewById<TextView?>(R.id.description)?.text = getString(R.string.confirm_out_description)
            confirmDialog?.findViewById<TextView?>(R.id.btn_cancel)?.setOnClickListener { confirmDialog?.dismiss() }
            confirmDialog?.findViewById<TextView?>(R.id.btn_ok)?.setOnClickListener {
                finish()
            }
        }
        confirmDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_ifame_player)

        val movieUrl = intent.getStringExtra("key_movie_url")

        // A null or blank URL skips all WebView setup, but the timed finish below is still
        // scheduled.
        if (movieUrl.isNullOrBlank()) {
            tv_error_load_video.goneIf(false)
        } else {
            // JavaScript and DOM storage are on for embedded players, while pages loaded from file
            // URLs may not read other files or other origins.
            webview_video.settings.apply {
                javaScriptEnabled = true
                allowContentAccess = true
                domStorageEnabled = true
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
            webview_video.webViewClient = VideoPlayerWebViewClient(this, movieUrl)
            webview_video.webChromeClient = VideoPlayerChromeClient(this)
            // netu.tv links are embedded in an iframe instead of being loaded directly
            if (movieUrl.contains("https://netu.tv")) {
                // htmlEncode escapes quotes and angle brackets in the URL so it stays inside the
                // src attribute.
                val embedCodeData = "<iframe width=\"100%\" height=\"100%\" id=\"tviframe\" src=\"" +
                        TextUtils.htmlEncode(movieUrl) + "\" webkitallowfullscreen=\"true\" mozallowfullscreen=\"true\" " +
                        "allowfullscreen=\"true\" frameborder=\"0\" scrolling=\"no\"></iframe>"
                webview_video.loadData(embedCodeData, "text/html", "utf-8")
            } else {
                webview_video.loadUrl(movieUrl)
            }
        }

        handler.postDelayed({
            finish()
        }, DELAY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending finish so it does not run against a destroyed activity, and closes the
        // confirm dialog so its window does not outlive the activity.
        handler.removeCallbacksAndMessages(null)
        confirmDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView together with the activity; onResume below undoes this.
        webview_video.onPause()
    }

    override fun onResume() {
        super.onResume()
        webview_video.onResume()
    }
}
