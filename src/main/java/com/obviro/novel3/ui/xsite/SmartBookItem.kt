/*
 * Renders the book at index of a plain list through BookItemView, using ItemDefaults.instance and
 * the constant 1.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.Book2
import unnamed.ItemDefaults

@Composable
internal fun LazyItemScope.SmartBookItem(books: List<Book2>, index: Int) {
    BookItemView(ItemDefaults.instance, books[index], 1)
}
