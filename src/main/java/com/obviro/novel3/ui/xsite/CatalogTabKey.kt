/*
 * Key provider for the catalog tab list that uses each tab's index as its key.
 */
package com.obviro.novel3.ui.xsite

object CatalogTabKey : (Int) -> Any {

    override fun invoke(p1: Int): Any {
        return p1
    }
}
