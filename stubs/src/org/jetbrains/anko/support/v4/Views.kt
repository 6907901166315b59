// Stand-in for Anko's support-v4 views (org.jetbrains.anko.support.v4, not served by any registry),
// on androidx's ViewPager.
package org.jetbrains.anko.support.v4

import android.view.View
import android.view.ViewManager
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.ankoView

/**
 * Unlike Anko's viewPager, which leaves the id unset, this stub gives each pager a generated view
 * id.
 */
inline fun ViewManager.viewPager(init: ViewPager.() -> Unit = {}): ViewPager =
    ankoView({ ViewPager(it).apply { id = View.generateViewId() } }, init)
