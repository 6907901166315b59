// Stands for q.rorbin VerticalTabLayout's tab views (not served by any registry), under the
// minified names the code calls: QTabView.a(title) is setTitle.
package com.view.verticaltablayout.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.view.verticaltablayout.widget.a.d.TabTitle

open class TabView(ctx: Context) : FrameLayout(ctx)

class QTabView(ctx: Context) : TabView(ctx) {
    private val text = TextView(ctx).apply { gravity = Gravity.CENTER; setPadding(16, 24, 16, 24) }

    init {
        addView(text)
    }

    fun a(title: TabTitle): QTabView = apply {
        text.text = title.content
        text.textSize = title.size.toFloat()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setBackgroundColor(if (selected) Color.WHITE else Color.TRANSPARENT)
    }
}
