/*
 * Background task body that issues the config POST by handing an AsyncConfigRequest to http.
 */
package org.fennorel.cm

import org.jetbrains.anko.AnkoAsyncContext
import unnamed.http

internal class AsyncConfigTask(val mUrl: String, val flag: String) : (AnkoAsyncContext<KUtils>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<KUtils>) {
        http(AsyncConfigRequest(mUrl, flag))
    }
}
