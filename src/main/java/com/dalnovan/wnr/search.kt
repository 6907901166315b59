/*
 * Queries the search API with the URL-encoded name and emits all results as one list, each
 * converted by toNovel.
 */
package com.dalnovan.wnr

import com.dalnovan.Parser
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import com.dalnovan.wnr.m.SearchResponse
import org.fennorel.xcore.urlEncode

internal fun Wanbook.search(name: String): Flow<List<Book2>> = flow {
    val url = "https://s.pjxhmy.com/v3/1/lists.api?keyword=${name.urlEncode()}&form=1"
    val text = Parser.fetch(url)?:return@flow
    val response = Gson().fromJson(text, SearchResponse::class.java)?:return@flow
    val data = response.data?:return@flow
    // There is a single emission, even for an empty list; a failed fetch or parse emits nothing.
    emit(data.map { it.toNovel() })
}
