/*
 * Fragment whose root view is one of three classic views, picked by the page argument that of
 * sets. The menu callbacks find their target by checking the type of view, so VBookTops gets no
 * menu handling.
 */
package org.fennorel.atomic.h

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A page of the main screen for the classic views that have no fragment of their own: the sites'
 * categories (VBookCloud), the rankings (VBookTops), the site grid (VMSites). Each loads when shown.
 */
class ClassicPage : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this call the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true)
        // requireArguments throws when the fragment was not made through of; any page other than
        // CLOUD or TOPS, SITES included, builds VMSites.
        return when (requireArguments().getInt(PAGE)) {
            CLOUD -> VBookCloud(requireContext(), true)
            TOPS -> VBookTops(requireContext(), true)
            else -> VMSites(requireContext()).apply { initView() }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        when (val v = view) {
            is VBookCloud -> v.onCreateMenu(menu, inflater)
            is VMSites -> v.createOptionsMenu(menu, inflater)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (val v = view) {
            is VBookCloud -> v.onSearchMenuItem(item)
            is VMSites -> v.onOptionsItemSelected(item)
        }
        @Suppress("DEPRECATION")
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val PAGE = "page"
        const val CLOUD = 1
        const val TOPS = 2
        const val SITES = 3

        /**
         * The page number travels in the arguments Bundle, so a restored fragment builds the same
         * view.
         */
        fun of(page: Int) = ClassicPage().apply { arguments = Bundle().apply { putInt(PAGE, page) } }
    }
}
