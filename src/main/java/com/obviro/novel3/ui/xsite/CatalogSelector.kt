/*
 * Callback that forwards the chosen catalog to the view model's selectCatalog.
 */
package com.obviro.novel3.ui.xsite

import unnamed.Catalog2

class CatalogSelector(
    private val vm: VmExplorer
) : (Catalog2) -> Unit {

    override fun invoke(p1: Catalog2) {
        vm.selectCatalog(catalog = p1)
    }
}
