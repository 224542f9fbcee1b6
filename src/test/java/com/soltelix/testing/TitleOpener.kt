package com.soltelix.testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.home.HomeFragment

/** Taps the title named [name] in a Home row, as a user opens it, and returns its detail screen once its episodes are read. */
fun openTitle(activity: MainActivity, name: String): DetailFragment {
    val rows = HomeFragment.ROWS.map { activity.findViewById<RecyclerView>(it.listId) }
    fun item() = rows.flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }.firstOrNull { name in texts(it) }
    waitUntil { item() != null }
    item()!!.performClick()
    waitUntil { activity.supportFragmentManager.fragments.any { it is DetailFragment && it.isVisible } }
    val detail = activity.supportFragmentManager.fragments.filterIsInstance<DetailFragment>().single()
    waitUntil { detail.detailViewModel.episodeListData.value != null }
    return detail
}

/** The texts a view shows, its own or its children's, visible and not blank. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
