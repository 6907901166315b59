/*
 * Gives the one option holder, Options, every name the sources use for it. It also puts kotlinx
 * coroutine flows and a one-item list under the names the sources expect. SearchQuery and
 * SearchRequest carry the inputs of a legado search.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * What a caller may tell a source besides the arguments. searchSource asks books() for the other
 * sources of the book it is given.
 */
class Options(var searchSource: Boolean? = null)

// The names the sources give the options of ISource; Session and ParserContext are written
// without '?', so they include it.
typealias SearchOptions = Options
typealias RequestOptions = Options
typealias SourceOptions = Options
typealias ParseOptions = Options
typealias Query = Options
typealias Session = Options?
typealias ParserContext = Options?

typealias Flow<T> = kotlinx.coroutines.flow.Flow<T>
typealias AsyncStream<T> = kotlinx.coroutines.flow.Flow<T>

/**
 * Builds a cold flow, so block runs anew for each collector and nothing runs until one collects.
 */
fun <T> flow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> = kotlinx.coroutines.flow.flow(block)

object ListFactory {
    // The returned list is read-only.
    fun <T> singleton(item: T): List<T> = listOf(item)
}

/** A book search for the legado search model: title and author in the source's script. */
data class SearchQuery(val name: String, val author: String)

/** A legado search over the sources of one group (all groups when null). */
data class SearchRequest(val title: String, val groupName: String?) {
    /**
     * Starts false; it is a mutable flag kept outside the data class's equality and copy.
     */
    var enabled = false
}
