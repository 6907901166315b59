package com.dalnovan.sse.engine

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Chapter

// The Google engine yields no chapters.
suspend fun FlowCollector<List<Chapter>>.googleChapters(){

}
