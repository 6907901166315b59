/*
 * A builder collects options and views, and only build() reads them, so they may be set in any
 * order. build() then makes the root layout: a wrapping flexbox when the tag layout was chosen,
 * else a vertical linear layout.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/** Builds a layout in code: a vertical column of views, or a wrapping row of tags. */
class ContentViewBuilder {
    class Builder(val context: Context) {
        private val views = ArrayList<View>()
        private var fullScreen = false
        private var center = false
        private var fullWidth = false
        private var tagLayout = false
        private var padding = intArrayOf(0, 0, 0, 0)

        fun fullScreen(): Builder = apply { fullScreen = true }

        fun center(): Builder = apply { center = true }

        fun setPadding(left: Int, top: Int, right: Int, bottom: Int): Builder =
            apply { padding = intArrayOf(left, top, right, bottom) }

        fun setFullWidth(full: Boolean): Builder = apply { fullWidth = full }

        fun useTagLayout(): Builder = apply { tagLayout = true }

        fun addView(view: View): Builder = apply { views += view }

        /** A clickable chip showing text, with tag as its view tag. */
        fun addTag(text: String, tag: Any?, listener: View.OnClickListener?): Builder = apply {
            views += TextView(context).apply {
                this.text = text
                this.tag = tag
                // This padding is in raw pixels, not density-scaled.
                setPadding(24, 12, 24, 12)
                setOnClickListener(listener)
            }
        }

        fun build(): View {
            // center applies only to the linear layout; the flexbox ignores it.
            val root: ViewGroup = if (tagLayout) FlexboxLayout(context).apply { flexWrap = FlexWrap.WRAP }
            else LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                if (center) gravity = Gravity.CENTER
            }
            root.setPadding(padding[0], padding[1], padding[2], padding[3])
            val match = ViewGroup.LayoutParams.MATCH_PARENT
            val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
            // fullScreen fills both directions and fullWidth only the width. With fullWidth alone,
            // the root is MATCH_PARENT wide and WRAP_CONTENT tall.
            root.layoutParams = ViewGroup.LayoutParams(
                if (fullScreen || fullWidth) match else wrap,
                if (fullScreen) match else wrap
            )
            // In the linear layout a view gets the full width only when fullWidth is set; flexbox
            // children keep their own layout parameters.
            views.forEach {
                if (tagLayout) root.addView(it)
                else root.addView(it, LinearLayout.LayoutParams(if (fullWidth) match else wrap, wrap))
            }
            return root
        }
    }
}
