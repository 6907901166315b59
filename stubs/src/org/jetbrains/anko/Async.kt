// Stand-in for Anko (org.jetbrains.anko, not served by any registry): background work handed back
// to the main thread, with the members this app calls.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs task on a background thread; an exception goes to exceptionHandler, or is printed. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            // A null handler prints the trace here; in Anko, a null handler swallows the
            // exception, and only the default handler prints it.
            exceptionHandler?.invoke(e) ?: e.printStackTrace()
        }
    }
}

/** Runs f on the main thread with the receiver, if it is still alive; false if it is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}
