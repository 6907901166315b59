/*
 * Keys each row by index plus resid, so index 3 with resid 42 gives "3-42".
 */
package com.obviro.novel3.ui.xsite

import unnamed.Book2

internal class SmartBookKey(private val books: List<Book2>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = 
        "${index}-${books[index].resid}"
}
