/*
 * Coroutine block that asks the view model for the next page, but only when some books are already
 * loaded.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import unnamed.Book2

class BooksLoadEffect(
    private val vm: VmExplorer,
    private val books: State<List<Book2>>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // With an empty list, nothing is requested.
        if (books.value.isNotEmpty()) {
            vm.loadNextPage()
        }
    }
}
