package org.fennorel.misc

import java.util.HashMap

// Supplies the sites map, falling back to an empty one when none is available.
private class SitesInitializer(private val sortable: XSortable) : () -> HashMap<String, XSortable.XSort> {
    override fun invoke(): HashMap<String, XSortable.XSort> {
        // A null result from getSites is replaced by a new, empty map.
        return XSortable.getSites(null) ?: HashMap()
    }
}
