// Stands for the home pages of the book-source sites (Data's sites) that the source manager's
// checks request, and for one source site that is down.
package stubs.server

object SourceCheckRoutes {
    /** A source site that answers every request with 503. */
    const val DOWN_HOST = "down.source.example"

    val routes = Data.sites.map { site ->
        Route(site.host, "/") { json(mapOf("site" to site.name, "books" to Data.books.map { it.name })) }
    } + Route(DOWN_HOST, "/*") { Reply(503, "down".toByteArray(), "text/plain") }
}
