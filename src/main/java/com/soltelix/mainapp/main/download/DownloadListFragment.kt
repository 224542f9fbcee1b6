/*
 * Lists the .mp4 files in the WiWiTV folder under the public Downloads directory, newest first,
 * one line per file. onActivityCreated wires the header, the list and pull-to-refresh, then calls
 * reloadData. reloadData runs again each time the screen is shown after being hidden, so the list
 * picks up files added in the meantime. The bottom bar is hidden both on creation and on each
 * reshow.
 */
package com.soltelix.mainapp.main.download

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import unnamed.DownloadListRefreshListener
import java.io.File

/**
 * The episodes downloaded on this device: the videos DetailFragment.downloadEpisode has the
 * DownloadManager save in Downloads/WiWiTV, newest first.
 */
class DownloadListFragment : BaseFragment() {
    /**
     * Set in onActivityCreated; null until then.
     */
    var mainActivity: MainActivity? = null
    private val adapter = DownloadAdapter()

    /**
     * True until reloadData has found at least one matching file.
     */
    val isListEmpty: Boolean
        get() = adapter.itemCount == 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws unless the host is MainActivity.
        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavHidden(true)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).apply {
            setHeaderTitle(getString(R.string.downloaded_title))
            setOnBackClickListener(object : WiWiHeaderLayout.BackListener {
                override fun onBackClick() {
                    mainActivity?.onBackPressed()
                }
            })
        }
        (findCachedViewById(R.id.rcv_movies) as RecyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        (findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout).setOnRefreshListener(DownloadListRefreshListener(this))
        reloadData()
    }

    /** Reads the download folder again. */
    fun reloadData() {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WiWiTV")
        // listFiles returns null when the folder is absent or unreadable, and orEmpty then leaves
        // an empty list; the suffix check is case-sensitive, so a file ending in .MP4 is skipped.
        adapter.files = folder.listFiles { file -> file.name.endsWith(".mp4") }.orEmpty().sortedByDescending { it.lastModified() }
        adapter.notifyDataSetChanged()
        // Stops the spinner whether or not the reload came from a pull.
        resetRefreshing()
    }

    /**
     * Before a view exists the lookup gives null, which the cast to a nullable type lets through,
     * so nothing happens.
     */
    fun resetRefreshing() {
        (findCachedViewById(R.id.refresh_data) as SwipeRefreshLayout?)?.isRefreshing = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On each reshow the folder is read again and MainActivity is told this screen is current.
        if (!isHidden) {
            reloadData()
            mainActivity?.setCurrentFragmentTag(TAG)
            mainActivity?.setBottomNavHidden(true)
        }
    }

    /** One line per video: its file name. */
    class DownloadAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var files: List<File> = emptyList()

        override fun getItemCount(): Int = files.size

        /**
         * Each row is the platform's simple_list_item_1, whose root is the TextView that
         * onBindViewHolder casts to.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        /**
         * Shows the name without its last extension; for example, ep1.mp4 shows as ep1.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = files[position].nameWithoutExtension
        }
    }

    companion object {
        val TAG: String = DownloadListFragment::class.java.name
    }
}
