package com.dalnovan.sse.engine

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Catalog2

// The Google engine yields no catalog.
suspend fun FlowCollector<Catalog2>.googleCatalog(){

}
