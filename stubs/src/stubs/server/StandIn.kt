// Stands for every remote server the app calls (book-source APIs, the app's own report and config
// servers, the sites it reads): one HTTP server on 127.0.0.1 that answers each request from its
// own data set (stubs/data), routed by the request's original host and path.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A request as the app made it: its original host, path, query and form fields, body text and headers (names in lower case). */
class Call(val host: String, val method: String, val path: String, val params: Map<String, String>, val body: String,
           val headers: Map<String, String> = emptyMap())

class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

fun json(value: Any?) = Reply(200, Gson().toJson(value).toByteArray())

/** Requests to host ("*" for any) whose path is path, or starts with it when it ends in "*". */
class Route(val host: String, val path: String, val answer: (Call) -> Reply) {
    fun matches(c: Call) = (host == "*" || host == c.host) &&
        if (path.endsWith("*")) c.path.startsWith(path.dropLast(1)) else c.path == path
}

object StandIn {
    /** The routing table, one line per route; the first that matches answers. */
    private val routes = listOf(
        Route("*", "/report") { AppRoutes.report(it) },
    ) +
        // Each source's own routes (stubs/server/<Name>Routes.kt), one line each.
        AtomicRoutes.routes +
        StoneRoutes.routes +
        MiduRoutes.routes +
        QuRoutes.routes +
        WanRoutes.routes +
        EngineRoutes.routes +
        XmaoRoutes.routes +
        YousuRoutes.routes +
        SushenRoutes.routes +
        MisuRoutes.routes +
        RuleSiteRoutes.routes +
        SourceCheckRoutes.routes +
        AppRoutes.routes +
        ScreenRoutes.routes +
        ExploreRoutes.routes +
        MixRoutes.routes +
        emptyList()

    /** Paths that answer 500, for tests of a caller's error path. */
    val failing = mutableSetOf<String>()

    /** Paths that answer only after the given milliseconds, for tests of a caller's time limit. */
    val slow = mutableMapOf<String, Long>()

    /** Runs block while the given paths answer 500, and lets them answer again after it. */
    inline fun <T> whileFailing(vararg paths: String, block: () -> T): T {
        failing += paths
        try {
            return block()
        } finally {
            failing -= paths.toSet()
        }
    }
    private var port = 0

    /** Starts the server once and points the app's requests at it (XNet's `reader.standin`); returns its port. */
    @Synchronized
    fun start(): Int {
        if (port == 0) {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { ex ->
                try {
                    answer(ex)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    ex.close()
                }
            }
            server.start()
            port = server.address.port
        }
        System.setProperty("reader.standin", "127.0.0.1:$port")
        return port
    }

    private fun answer(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = if (ex.requestHeaders.getFirst("Content-Type")?.contains("form-urlencoded") == true) body else null
        val params = listOfNotNull(ex.requestURI.rawQuery, form).flatMap { it.split("&") }.filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        val host = ex.requestHeaders.getFirst("X-Standin-Host") ?: ex.requestHeaders.getFirst("Host").substringBefore(":")
        val call = Call(host, ex.requestMethod, ex.requestURI.path, params, body,
            ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() })
        val route = routes.firstOrNull { it.matches(call) }
        if (route == null) System.err.println("stand-in: no route for ${call.host}${call.path}")
        slow[call.path]?.let { Thread.sleep(it) }
        val reply = when {
            call.path in failing -> Reply(500, "failing".toByteArray(), "text/plain")
            route == null -> Reply(404, "no route".toByteArray(), "text/plain")
            else -> route.answer(call)
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.write(reply.body)
    }
}
