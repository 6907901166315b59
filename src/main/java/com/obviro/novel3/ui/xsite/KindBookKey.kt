/*
 * Supplies a grid item key equal to the item's own index.
 */
package com.obviro.novel3.ui.xsite

internal object KindBookKey : Function1<Int, Any> {
    override fun invoke(index: Int): Any = index
}
