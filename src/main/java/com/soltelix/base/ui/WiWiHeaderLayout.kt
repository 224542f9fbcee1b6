/*
 * Builds a horizontal title bar in code: the back, menu, title and search views are added left to
 * right, and the title takes the spare width through weight 1. Each button starts GONE, and its
 * setter both installs the click handler and makes it visible, so a screen that never calls a
 * setter leaves that button hidden.
 */
package com.soltelix.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soltelix.R

/**
 * A screen's title bar: back, menu, title and search. The back, menu and search buttons show
 * only once the screen sets their listener.
 */
class WiWiHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface BackListener {
        fun onBackClick()
    }

    /**
     * These initialisers call button(), which reads context and resources; the superclass
     * constructor has already set both before they run.
     */
    private val backButton = button(R.string.back)
    private val menuButton = button(R.string.header_menu)
    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColor(context, R.color.white))
        textSize = 18f
    }
    private val searchButton = button(R.string.search)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.header_background))
        addView(backButton)
        addView(menuButton)
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(searchButton)
    }

    private fun button(label: Int) = TextView(context).apply {
        text = context.getString(label)
        setTextColor(ContextCompat.getColor(context, R.color.header_button))
        val padding = resources.getDimensionPixelSize(R.dimen.space_10)
        setPadding(padding, padding, padding, padding)
        visibility = View.GONE
    }

    fun setHeaderTitle(title: String) {
        titleView.text = title
    }

    /**
     * Calling this again replaces the earlier handler; nothing in this class hides the button
     * again.
     */
    fun setOnBackClickListener(listener: BackListener) {
        backButton.setOnClickListener { listener.onBackClick() }
        backButton.visibility = View.VISIBLE
    }

    fun setOnMenuClickListener(listener: View.OnClickListener) {
        menuButton.setOnClickListener(listener)
        menuButton.visibility = View.VISIBLE
    }

    fun setOnSearchClickListener(listener: View.OnClickListener) {
        searchButton.setOnClickListener(listener)
        searchButton.visibility = View.VISIBLE
    }
}
