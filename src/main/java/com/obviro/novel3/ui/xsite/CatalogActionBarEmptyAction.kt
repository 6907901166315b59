/*
 * Shared no-op callback, used where an action lambda is required but nothing should happen.
 */
package com.obviro.novel3.ui.xsite

object CatalogActionBarEmptyAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
