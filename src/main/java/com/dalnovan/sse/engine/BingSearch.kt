/*
 * Builds a Bing request from the normalized title and author, fetches and parses it, then emits
 * each parsed book separately, wrapped by ListFactory.singleton.
 */
package com.dalnovan.sse.engine

import kotlinx.coroutines.flow.FlowCollector
import org.fennorel.xcore.normalizeQuery
import unnamed.Bing
import unnamed.Book2
import unnamed.ListFactory

suspend fun FlowCollector<List<Book2>>.searchBing(page:Int, name:String, author:String){
    val request=Bing.buildRequest(page,normalizeQuery(name),normalizeQuery(author))
    println("======bing==search====>$name")
    // A null fetch or parse result ends the search with nothing emitted.
    val response=Bing.fetch(request) ?: return
    println("======bing==response====>${response.length}")
    val items=Bing.parse(response) ?: return
    items.forEach { book->
        println("===bing===novel====${book.name}")
        val valueNovel = ListFactory.singleton(book)
        emit(valueNovel)
    }
}
