/*
 * Builds a horizontal bar of text tabs in code, one per Tab entry, and keeps selectedTab in step
 * with the children's selected state. A child's index equals its enum ordinal, because init adds
 * one view per entry in values() order and selectTab walks values() by index; both must keep that
 * order.
 */
package com.soltelix.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soltelix.R

/**
 * The bottom bar: one tab per main screen. A tap selects the tab and tells the listener; the
 * screens select their own tab when they show, which does not call the listener again.
 */
class BottomNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class Tab(val label: Int) {
        HOME_TAB(R.string.tab_home),
        MOVIE_TAB(R.string.tab_movie),
        SERIES_TAB(R.string.series_tab),
        DUB_TAB(R.string.dub_title),
        FAVORITES_TAB(R.string.favorites_menu),
        USER_TAB(R.string.tab_user)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
    }

    private var listener: OnTabSelectedListener? = null
    var selectedTab: Tab = Tab.HOME_TAB
        private set

    init {
        orientation = HORIZONTAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.header_background))
        Tab.values().forEach { tab ->
            val tabView = TextView(context).apply {
                text = context.getString(tab.label)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
                setPadding(0, resources.getDimensionPixelSize(R.dimen.space_10), 0, resources.getDimensionPixelSize(R.dimen.space_10))
                setOnClickListener {
                    // Tapping the tab that is already selected does nothing, so the listener hears
                    // only real changes.
                    if (tab != selectedTab) {
                        selectTab(tab)
                        listener?.onTabSelected(tab)
                    }
                }
            }
            addView(tabView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Marks HOME_TAB selected at start, since selectedTab begins there.
        selectTab(selectedTab)
    }

    fun setOnTabSelected(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    /**
     * Updates selectedTab and each child's selected flag but never calls the listener, so a screen
     * can call it when it shows without looping back.
     */
    fun selectTab(tab: Tab) {
        selectedTab = tab
        Tab.values().forEachIndexed { index, other ->
            getChildAt(index).isSelected = other == tab
        }
    }
}
