/*
 * Fetches one listing page of books for a set of catalog filters and emits each listed book after
 * toNovel conversion.
 */
package com.dalnovan.wnr

import com.dalnovan.Parser
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import unnamed.Catalog2
import com.dalnovan.wnr.m.CatalogResponse

internal fun Wanbook.booksByTypes(cats:List<Catalog2>): Flow<Book2> =flow {
    var pid:String = ""; val segments = mutableListOf<String>()
    //空id用-1占位,pid取最后一个非空值
    cats.forEach{it-> val par = if(it.id.isNotEmpty()) it.id else "-1";if(it.pid.isNotEmpty())pid=it.pid;segments.add(par) }
    // With cats (id "3", pid "7") and (id "", pid "") the URL path is all/1/7/3/-1/1.html; a
    // failed fetch emits nothing.
    val text = Parser.fetch("https://book.pjxhmy.com/classify/v2/all/1/$pid/${segments.joinToString("/")}/1.html")?:return@flow
    val response = Gson().fromJson(text, CatalogResponse::class.java)?:return@flow
    val books = response.data?.lists?:return@flow
    books.forEach{ ba-> emit(ba.toNovel()) }
}
