/*
 * Supplies lazy-list item keys by returning the row index itself, so each key follows position
 * rather than content.
 */
package com.obviro.novel3.ui.xsite

object BooksListKey: (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return p1
    }
}
