/*
 * Draws one lazy-list row: it takes the book at the given index and shows it through bookView.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import unnamed.Book2

class BooksListItem(
    private val books: State<List<Book2>>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // Reading the state here recomposes the row when the list changes, and an index outside
        // the list throws.
        val book = books.value[index]
        bookView(book = book)
    }
}
