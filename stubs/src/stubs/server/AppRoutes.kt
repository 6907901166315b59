// Stands for the app's own server (the host CEms is given at start-up): remote config, the app
// update (stubs/data/app.json), feedback, reports, the cloud backup and the new-chapter check. It
// keeps what the app sent it.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

object AppRoutes {
    const val HOST = "app.readerhub.example"

    private class Version(val n: String, val v: Int, val title: String, val message: String, val gid: String?,
                          val noe: Int, val limit: Int)
    /** config: the app's server-set switches and addresses (command 111's key/values). */
    private class App(val versions: List<Version>, val config: Map<String, Any>)
    private val app by lazy { Gson().fromJson(File("stubs/data/app.json").readText(), App::class.java) }

    val feedback = mutableListOf<Map<String, String>>()
    val reports = mutableListOf<Call>()
    /** The cloud backup: the last list sent under each type (1 bookmarks, 2 shelf, 3 settings, 4 read log). */
    val backup = mutableMapOf<String, String>()

    fun report(c: Call): Reply {
        synchronized(reports) { reports += c }
        return json(mapOf("code" to 0, "act" to c.params["act"]))
    }

    /** Config commands: the app's settings (cmd 111), and the newest version of the asking package above its own (cmd 110 "nver"). */
    private fun config(c: Call): Reply {
        val settings = mapOf("cmd" to 111, "r" to 0, "kv" to app.config)
        val ver = c.params["ver"]?.toIntOrNull() ?: 0
        val v = app.versions.filter { it.n == c.params["pkg"] && it.v > ver }.maxByOrNull { it.v }
            ?: return json(listOf(settings))
        val nver = Gson().toJsonTree(v).asJsonObject.apply {
            addProperty("cmd", 110)
            addProperty("key", "nver")
            add("name", Gson().toJsonTree(listOf(mapOf("n" to v.n, "v" to v.v))))
        }
        return json(listOf(settings, nver))
    }

    /** The apk of a version: over 1 MB of bytes made from its name. */
    private fun apk(c: Call): Reply {
        val seed = "${c.params["update"]}-${c.params["ver"]}".toByteArray()
        return Reply(200, ByteArray(1_100_000) { seed[it % seed.size] }, "application/vnd.android.package-archive")
    }

    /** The shelf books that have more chapters here than they say, with the count and last title. */
    private fun bookUpdate(c: Call): Reply {
        val items = Gson().fromJson(c.body, JsonObject::class.java).getAsJsonArray("books").map { it.asJsonObject }
        val found = items.mapNotNull { i ->
            val b = Data.book(i.get("bookId").asString) ?: return@mapNotNull null
            if (b.chapters.size <= i.get("chaptersCount").asInt) null
            else mapOf("bookId" to b.id, "chaptersCount" to b.chapters.size, "lastChapter" to b.chapters.last().title,
                "upTime" to System.currentTimeMillis() / 1000)
        }
        return json(mapOf("books" to found))
    }

    val routes = listOf(
        Route(HOST, "/config") { config(it) },
        Route(HOST, "/download") { apk(it) },
        Route(HOST, "/feedback") { synchronized(feedback) { feedback += it.params }; json(mapOf("code" to 0)) },
        Route(HOST, "/bookupdate") { bookUpdate(it) },
        Route(HOST, "/sync") { c ->
            if (c.method == "POST") {
                backup[c.headers["type"] ?: ""] = c.body
                json(mapOf("code" to 0))
            } else Reply(200, (backup[c.params["t"]] ?: "[]").toByteArray())
        },
    )
}
