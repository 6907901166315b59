/*
 * Normalizes the title, and the author when given, with normalizeQuery before passing them with
 * page and options to the source's search.
 */
package com.dalnovan.sse

import com.dalnovan.ISource
import org.fennorel.xcore.normalizeQuery
import unnamed.AsyncStream
import unnamed.Book2
import unnamed.SearchOptions

suspend fun ISource.searchBooks(page:Int,name:String,author:String?,opt: SearchOptions):AsyncStream<List<Book2>> {
    val realName=normalizeQuery(name)
    // A null author skips normalization and reaches search as null.
    val realAuthor=if(author!=null) normalizeQuery(author) else null
    return search(page,realName,realAuthor,opt)
}
