/*
 * Fetches a book's detail page by resid, caches its similarity sections for similarity() and emits
 * the detailed book.
 */
package com.dalnovan.wnr

import com.dalnovan.Parser
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import com.dalnovan.wnr.m.DetailResponse

internal fun Wanbook.fullBook(novel: Book2?):Flow<Book2> = flow {
    val book = novel?:return@flow
    val resid = book.resid?: return@flow
    // For example, resid 12345 gives the path details/123/12345.html.
    val url = "https://book.pjxhmy.com/details/${resid.take(3)}/$resid.html"
    // A failed fetch or parse still emits the original book.
    val text = Parser.fetch(url)?:return@flow emit(book)
    val response = Gson().fromJson(text, DetailResponse::class.java)
    response?.data?.run { similarityCache[resid] = toSimilarity() }
    return@flow emit(response?.data?.toNovel()?:book)
}
