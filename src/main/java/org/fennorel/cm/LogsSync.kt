/*
 * Parses downloaded read-log JSON into books, stamps each with system 1002 and syncs it; a null
 * parse syncs nothing.
 */
package org.fennorel.cm

import com.google.gson.Gson
import org.fennorel.cm.m.Book

internal object LogsSync:(String)->Unit {
    override fun invoke(it: String) {
        val gson = Gson()
        val books = gson.fromJson<Any>(it, LogsTypeToken().type) as? List<Book>
        books?.forEach { book ->
            book.system = 1002
            book.sync()
        }
    }


}
