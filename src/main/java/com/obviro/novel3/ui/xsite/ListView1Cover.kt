/*
 * Composable slot that shows a book's cover by passing its cover URL and name to loadPicture.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.Composable
import unnamed.Book2

class ListView1Cover(
    private val book: Book2
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        loadPicture(url = book.cover, name = book.name)
    }
}
