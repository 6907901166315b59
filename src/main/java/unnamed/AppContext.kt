/*
 * Keeps the application context in one static slot for code that has no Context. init must run
 * before any get, which throws otherwise. ContextHolder and AppHolder lead to the same slot.
 */
package unnamed

import android.content.Context

/** Holds the application context, set once at start (XStatus.initialize). */
object AppContext {
    private var context: Context? = null

    @JvmStatic
    fun init(ctx: Context) {
        // The application context is kept rather than the caller's context, so no single screen is
        // held by this slot.
        context = ctx.applicationContext ?: ctx
    }

    @JvmStatic
    fun get(): Context = context ?: throw IllegalStateException("AppContext is not initialised")
}

/** The same application context, under the name the xcore helpers use. */
object ContextHolder {
    @JvmStatic
    fun get(): Context = AppContext.get()
}

typealias AppHolder = AppContext
