/*
 * Cover slot that draws a book's picture from its cover URL, with the book name also passed to
 * loadPicture.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.Composable
import unnamed.Book2

class ListView2Cover(
    private val book: Book2
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        loadPicture(
            url = book.cover,
            name = book.name,
        )
    }
}
