package com.dalnovan.sse.engine

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Book2

// The Google engine yields no books.
suspend fun FlowCollector<Book2>.googleBooks(){

}
