// Stands for q.rorbin VerticalTabLayout (not served by any registry), under the minified names
// the code calls: a vertical strip of tabs that tells its listeners which tab was tapped.
package com.view.verticaltablayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import com.view.verticaltablayout.widget.TabView

class VerticalTabLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) : ScrollView(ctx, attrs) {
    /** OnTabSelectedListener: a is onTabSelected, b onTabReselected. */
    interface i {
        fun a(tab: TabView, position: Int)
        fun b(tab: TabView, position: Int)
    }

    private val strip = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
    private val listeners = ArrayList<i>()
    private var selected = -1

    init {
        addView(strip)
    }

    fun addOnTabSelectedListener(listener: i) {
        listeners += listener
    }

    /** addTab: the first tab added is the selected one. */
    fun l(tab: TabView) {
        val position = strip.childCount
        strip.addView(tab)
        tab.setOnClickListener { select(position) }
        if (selected < 0) mark(0)
    }

    /** removeAllTabs. */
    fun r() {
        strip.removeAllViews()
        selected = -1
    }

    private fun mark(position: Int) {
        selected = position
        for (k in 0 until strip.childCount) strip.getChildAt(k).isSelected = k == position
    }

    private fun select(position: Int) {
        val again = position == selected
        mark(position)
        val tab = strip.getChildAt(position) as TabView
        listeners.forEach { if (again) it.b(tab, position) else it.a(tab, position) }
    }
}
