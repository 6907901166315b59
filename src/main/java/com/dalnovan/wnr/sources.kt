/*
 * Fetches the source list for a book's resid on a path built by pathId, and emits each entry
 * converted with the original book passed to toNovel.
 */
package com.dalnovan.wnr

import com.dalnovan.Parser
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import com.dalnovan.wnr.m.SourceResponse

internal fun Wanbook.sources(novel:Book2?):  Flow<Book2> = flow {
    val resid = novel?.resid ?:return@flow
    val text = Parser.fetch("https://book.pjxhmy.com/source/${pathId(resid)}.html")?:return@flow
    val response = Gson().fromJson(text, SourceResponse::class.java)?:return@flow
    val data = response.data?:return@flow
    data.forEach { emit(it.toNovel(novel)) }
}
