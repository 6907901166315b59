/*
 * Parses downloaded bookshelf JSON into books, stamps each with system 1001 and syncs it; a null
 * parse syncs nothing.
 */
package org.fennorel.cm

import com.google.gson.Gson
import org.fennorel.cm.m.Book

internal object BookshelfSync:(String)->Unit {
    override fun invoke(it: String) {
        val gson = Gson()
        val books = gson.fromJson<Any>(it, BookshelfTypeToken().type) as? List<Book>
        books?.forEach { book ->
            book.system = 1001
            book.sync()
        }
    }
}
