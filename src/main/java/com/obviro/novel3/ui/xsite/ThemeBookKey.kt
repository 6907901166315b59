/*
 * Keys items by index plus resid from the state's current list, e.g. "0-7".
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.State
import unnamed.Book2

internal class ThemeBookKey(private val books: State<List<Book2>>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val currentList = books.value
        return "${index}-${currentList[index].resid}"
    }
}
