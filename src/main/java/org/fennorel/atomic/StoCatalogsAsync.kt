package org.fennorel.atomic

import org.fennorel.cm.m.CStoCat
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Runs getStoCatalogs on the async context, then passes the list, which may be null, to the
 * callback on the UI thread through StoCatalogsAsyncConsumer.
 */
class StoCatalogsAsync(private val novaler: Novaler, private val fnc: (List<CStoCat>?) -> Unit) : (AnkoAsyncContext<Novaler>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<Novaler>) {
        val list = novaler.getStoCatalogs()
        asyncContext.uiThread(StoCatalogsAsyncConsumer(fnc, list))
    }
}
