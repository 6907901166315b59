/*
 * Fetches a book's base record from the page path that pathId builds from its resid, and maps it
 * to a source-6 Book2 with WBook.toNovel.
 */
package com.dalnovan.wnr

import com.dalnovan.Parser
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import com.dalnovan.wnr.m.BaseResponse

internal fun Wanbook.basicBook(novel: Book2?):Flow<Book2> = flow {
    val book = novel?:return@flow
    // A null book or a null resid ends the flow without emitting.
    val resid = book.resid?: return@flow
    val url = "https://book.pjxhmy.com/base/${pathId(resid)}.html"
    // With a resid, one book is emitted; fetch failure or null data falls back to the input.
    val text = Parser.fetch(url)?:return@flow emit(book)
        val response = Gson().fromJson(text, BaseResponse::class.java)
            return@flow emit(response?.data?.toNovel()?:book)
    }
