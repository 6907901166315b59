/*
 * Renders the book at index of a state-held list via BookItemView; reading value makes it
 * recompose when the list changes.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import unnamed.Book2
import unnamed.ItemDefaults

@Composable
internal fun LazyItemScope.ThemeBookItem(books: State<List<Book2>>, index: Int) {
    BookItemView(ItemDefaults.instance, books.value[index], 1)
}
