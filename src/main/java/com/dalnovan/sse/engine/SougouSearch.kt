/*
 * Builds a Sougou request, fetches and parses it, then emits each parsed book separately, wrapped
 * by ListFactory.singleton.
 */
package com.dalnovan.sse.engine

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Book2
import unnamed.ListFactory
import unnamed.Sougou

suspend fun FlowCollector<List<Book2>>.searchSougou(page:Int, name:String, author:String){
    // Title and author go to the request as given, without normalizeQuery.
    val request=Sougou.buildRequest(page,name,author)
    println("======sogou==search====>$name")
    // A null fetch or parse result ends the search with nothing emitted.
    val response=Sougou.fetch(request) ?: return
    println("======sogou==response====>${response.length}")
    val items=Sougou.parse(response) ?: return
    items.forEach { book->
        println("===sogou===novel====${book.name}")
        val valueNovel = ListFactory.singleton(book)
        emit(valueNovel)
    }
}
