/*
 * Calls the callback with the catalog list captured at construction. The Novaler argument is
 * ignored.
 */
package org.fennorel.atomic

import org.fennorel.cm.m.CStoCat

class StoCatalogsAsyncConsumer(private val fnc: (List<CStoCat>?) -> Unit, private val items: List<CStoCat>?) : (Novaler) -> Unit {
    override fun invoke(novaler: Novaler) {
        fnc.invoke(items)
    }
}
