/*
 * Trailing lazy-list item that shows a 10 dp spacer and, once composed, launches BooksLoadEffect
 * to request the next page of books.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import unnamed.Book2
import unnamed.XuiStyle

class BooksLoadItem(
    private val vm: VmExplorer,
    private val books: State<List<Book2>>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(item: LazyItemScope) {
        XuiStyle.spacer(height = 10.dp)
        // Because the key is Unit, the effect runs once each time this item enters composition,
        // not on every recomposition.
        LaunchedEffect(key1 = Unit, block = BooksLoadEffect(vm = vm, books = books))
    }
}
