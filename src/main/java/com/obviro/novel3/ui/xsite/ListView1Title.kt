/*
 * Composable slot that shows a book's name as text, limited to two lines and cut with an ellipsis
 * when longer.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import unnamed.Book2

class ListView1Title(
    private val book: Book2
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            book.name,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
