// Stands for LSettingItem of com.leon:lsettingviewlibrary (not served): a settings row, its title
// (android:text) at the left and a check box (R.id.rightcheck) at the right.
package com.leon.lib.settingview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox

class LSettingItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun interface OnLSettingItemClick {
        fun click(isChecked: Boolean)
    }

    private var listener: OnLSettingItemClick? = null
    private val check = AppCompatCheckBox(context).apply { id = R.id.rightcheck }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        addView(TextView(context).apply { text = a.getText(0) }, LayoutParams(0, -2, 1f))
        a.recycle()
        addView(check)
        check.setOnCheckedChangeListener { _, on -> listener?.click(on) }
        setOnClickListener { check.toggle() }
    }

    fun setmOnLSettingItemClick(l: OnLSettingItemClick) {
        listener = l
    }
}
