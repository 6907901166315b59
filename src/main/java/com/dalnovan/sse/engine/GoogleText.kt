package com.dalnovan.sse.engine

import kotlinx.coroutines.flow.FlowCollector
import unnamed.TextContent

// The Google engine yields no text.
suspend fun FlowCollector<TextContent>.googleText(){

}
