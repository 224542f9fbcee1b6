package com.soltelix.base.ui

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Base of every screen MainActivity shows. It keeps the views looked up by id until the view is
 * destroyed and lets a screen handle the back key before the activity does.
 */
open class BaseFragment : Fragment() {

    private var cachedViews: HashMap<Int, View?>? = null

    /** Returns true when the screen has handled the back key itself. */
    open fun onBackPressed(): Boolean {
        return false
    }

    /** Returns null while no view exists. */
    open fun findCachedViewById(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view = cachedViews!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            cachedViews!![id] = view
        }
        return view
    }

    open fun clearFindViewByIdCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
