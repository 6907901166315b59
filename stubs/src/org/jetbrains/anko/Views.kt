// Stand-in for Anko's layout DSL (org.jetbrains.anko, not served by any registry): builds platform
// views in code, with the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** A place views are built in: its first added view becomes view. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    companion object {
        fun create(ctx: Context): AnkoContext<Context> = AnkoContextImpl(ctx, ctx)
    }
}

class AnkoContextImpl<T>(override val ctx: Context, override val owner: T) : AnkoContext<T> {
    private var root: View? = null
    override val view: View get() = root ?: throw IllegalStateException("View is not set")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (root != null) throw IllegalStateException("View is already set")
        root = view
        if (params != null) view.layoutParams = params
    }

    /**
     * Anko's AnkoContextImpl throws UnsupportedOperationException from updateViewLayout and
     * removeView; here the first sets the params and the second clears view when it is the root.
     */
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {
        if (root === view) root = null
    }
}

fun ViewManager.context(): Context = when (this) {
    is ViewGroup -> context
    is AnkoContext<*> -> ctx
    else -> throw IllegalArgumentException("$this is not a view manager")
}

/** Makes a view, runs init on it, and adds it to this. */
inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, init: T.() -> Unit): T {
    val view = factory(context())
    view.init()
    // A view without params gets match-parent width and wrap-content height here. Anko adds it
    // with no params, so the parent's defaults apply; a horizontal LinearLayout's children wrap
    // both ways.
    addView(view, view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return view
}

/** A LinearLayout whose children can take LinearLayout params with lparams. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(source: LinearLayout.LayoutParams): T {
        layoutParams = LinearLayout.LayoutParams(source)
        return this
    }
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    fun <T : View> T.lparams(source: ViewGroup.LayoutParams): T {
        layoutParams = FrameLayout.LayoutParams(source)
        return this
    }
}

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView(::_LinearLayout, init)
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): ScrollView = ankoView(::_ScrollView, init)
inline fun ViewManager.button(text: CharSequence? = null, init: Button.() -> Unit = {}): Button =
    ankoView(::Button) { if (text != null) this.text = text; init() }
inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView) { if (text != null) this.text = text; init() }

/** A view built on a Context stands alone: it is not added anywhere. */
inline fun Context.scrollView(init: _ScrollView.() -> Unit = {}): ScrollView = _ScrollView(this).apply(init)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

var View.padding: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setPadding(v, v, v, v)

var TextView.textColor: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setTextColor(v)

var View.backgroundColor: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setBackgroundColor(v)
