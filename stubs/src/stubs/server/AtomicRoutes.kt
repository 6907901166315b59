// Stands for the servers the web-book layer (org.fennorel.atomic) reads: the app's API host (kind
// lists, ranks, search, book lists, and the page transcoder /tc that turns a site's pages into
// JSON), its config host (cs/ files), the zha API with its rule file, its sources' chapter pages
// and the express proxy in front of it, and the midu API's search, chapter lists and CDN. The
// sto store is StoneRoutes' and the qu API QuRoutes'. Answers are computed from Data.
package stubs.server

import java.net.URI
import unnamed.ChineseConverter

object AtomicRoutes {
    private const val API = "api.readerhub.example"
    private const val CFG = "cfg.readerhub.example"
    private const val ZHA = "gate-api.lianzai.com"
    private const val MIDU = "api.midukanshu.com"
    private const val CDN = "cdn.midukanshu.com"
    private val missing = Reply(404, "not found".toByteArray(), "text/plain")

    private fun Call.int(name: String, default: Int = 1) = params[name]?.toIntOrNull() ?: default
    private fun kind(b: Data.Book) = Data.categories.firstOrNull { it.id == b.category }?.name.orEmpty()
    private fun zh(s: String) = ChineseConverter.zhcn(s)
    private fun ids(s: Data.Shelf?) = s?.books.orEmpty().mapNotNull(Data::book)

    /** A book as the app's JSON gives it, its url the contents page on host. */
    private fun novel(b: Data.Book, host: String = Data.sites[0].host) = mapOf("resid" to b.id, "name" to b.name,
        "author" to b.author, "intro" to b.intro, "category" to kind(b), "chapter" to b.chapters.size,
        "update" to b.chapters.last().title, "uptime" to b.updated, "status" to if (b.status == "完結") 1 else 0, "url" to "https://$host/book/${b.id}/")

    private fun found(key: String, author: String = "") = Data.books.filter {
        (key.isEmpty() || zh(key) in zh(it.name) || zh(key) in zh(it.author)) && (author.isEmpty() || zh(author) == zh(it.author))
    }

    // The app's API: kind lists, ranks (its own, and the hottest of each kind), search, book lists.

    private fun ks(c: Call) = Data.books.filter { it.category == c.params["t"] && (c.params["s"] != "1" || it.status == "完結") }
        .let { if (c.params["s"] == "2") it.sortedByDescending { b -> b.words } else it }

    private fun webtop(c: Call): Reply {
        val t = c.params["t"].orEmpty()
        if (t == "10001") return json(Data.ranks.associate { "r${it.id}" to it.name } + Data.categories.associate { "c${it.id}" to it.name + "熱門" })
        val list = if (t.startsWith("r")) ids(Data.ranks.firstOrNull { it.id == t.drop(1) })
        else Data.books.filter { it.category == t.drop(1) }.sortedByDescending { it.words }
        return json(Data.page(list, c.int("p"), 10).map { novel(it) })
    }

    private fun fuzzy(c: Call) = json(Data.page(if (c.params["t"] == "2") Data.books.filter { kind(it) == c.params["query"] }
        else found(c.params["query"].orEmpty(), c.params["author"].orEmpty()), c.int("p"), 10).map { novel(it) })

    private fun pl(c: Call): Reply {
        val list = Data.booklists.firstOrNull { it.id == c.params["id"] }
        if (list != null) return json(Data.page(ids(list), c.int("page"), 10).map {
            mapOf("id" to it.id, "title" to it.name, "author" to it.author, "intro" to it.intro, "url" to novel(it)["url"],
                "category" to kind(it), "last" to it.chapters.last().title, "chapter" to it.chapters.size)
        })
        val tag = c.params["tag"].orEmpty()
        val lists = Data.booklists.filter { s -> tag.isEmpty() || ids(s).any { kind(it) == tag } }
        return json(mapOf("tags" to Data.categories.map { mapOf("title" to it.name, "ext" to "") },
            "items" to Data.page(lists, c.int("page"), 10).map { s ->
                mapOf("id" to s.id, "title" to s.name, "total" to s.books.size, "desc" to ids(s).joinToString("、") { "《${it.name}》" })
            }))
    }

    // The page transcoder: a site's pages /book/{id}/ (contents), /book/{id}/{chapter}.html and
    // /sort/{kind}/{page}.html, and its search, as JSON.

    private fun transcode(c: Call): Reply {
        val host = c.params["site"].orEmpty().let { if ("//" in it) URI(it).host else it.substringBefore('/') }
        val site = Data.sites.firstOrNull { it.host == host } ?: return missing
        val path = c.params["url"]?.let { URI(it).path }.orEmpty().split('/').filter { it.isNotEmpty() }
        val b = if (path.firstOrNull() == "book") Data.book(path.getOrNull(1)) else null
        val chapter = path.getOrNull(2)?.removeSuffix(".html")?.let { id -> b?.chapters?.firstOrNull { it.id == id } }
        return when (c.params["act"]) {
            "site" -> json(mapOf("name" to site.name))
            "search" -> json(mapOf("novels" to found(c.params["key"].orEmpty()).filter {
                c.params["fuzzy"] == "1" || c.params["key"] == (if (c.params["by"] == "author") it.author else it.name)
            }.map { novel(it, host) }))
            "list" -> if (path.firstOrNull() != "sort") missing else {
                val n = c.int("p", -1).takeIf { it > 0 } ?: path.getOrNull(2)?.removeSuffix(".html")?.toIntOrNull() ?: 1
                val all = Data.books.filter { it.category == path.getOrNull(1) }
                json(mapOf("novels" to Data.page(all, n, 10).map { novel(it, host) },
                    "nextpageurl" to if (all.size > n * 10) "https://$host/sort/${path[1]}/${n + 1}.html" else null))
            }
            "novel" -> b?.let { json(novel(it, host)) } ?: missing
            "chapters" -> b?.let { json(it.chapters.map { ch -> mapOf("cid" to ch.id, "name" to ch.title, "url" to "https://$host/book/${it.id}/${ch.id}.html", "vip" to false) }) } ?: missing
            "content" -> chapter?.let {
                val text = if (c.params["fmt"] == "1") it.text.split('\n').joinToString("") { p -> "<p>$p</p>" } else it.text
                json(mapOf("content" to text, "url" to c.params["url"], "content_len" to text.length, "encoding" to "utf-8"))
            } ?: missing
            else -> missing
        }
    }

    // The config host: the kind groups of the store, the kinds tab's kinds, the site list, and each site's kinds.

    private fun siteConfigs() = Data.sites.map {
        mapOf("act" to 1, "file" to "${it.id}.json", "host" to "https://${it.host}", "name" to it.name, "url" to "https://${it.host}", "version" to 1)
    }

    private fun siteKinds(file: String): Reply {
        val site = Data.sites.firstOrNull { "${it.id}.json" == file } ?: Data.sites[0]
        val kinds = Data.categories.map { mapOf("name" to it.name, "url" to "https://${site.host}/sort/${it.id}/1.html", "more" to false) }
        // The last site keeps its first kind plain and groups the others under a "more" kind, their urls relative to its url.
        return json(if (site != Data.sites.last()) kinds else kinds.take(1) + mapOf("name" to "其他分類", "url" to "https://${site.host}/sort/",
            "more" to true, "subs" to Data.categories.drop(1).map { mapOf("name" to it.name, "url" to "${it.id}/1.html", "more" to false) }))
    }

    // The zha API: its books are Data's, each in circle {id}, with a source per site of Data.

    private fun zhaBook(b: Data.Book) = mapOf("bid" to b.id, "bookId" to b.id.toInt(), "platformId" to b.id.toInt(), "bookTitle" to b.name,
        "platformName" to b.name, "bookAuthor" to b.author, "penName" to b.author, "bookCategory" to kind(b), "platformCover" to "https://$ZHA/cover/${b.id}.jpg",
        "platformIntroduce" to b.intro, "chapterCount" to b.chapters.size, "isShowBookCircle" to false)

    private fun zhaList(books: List<Data.Book>, c: Call, size: Int) =
        json(mapOf("code" to 0, "msg" to "", "data" to mapOf("list" to Data.page(books, c.int("pageNum"), size).map(::zhaBook))))

    private fun page(site: Data.Site, b: Data.Book, ch: Data.Chapter) = "https://${site.host}/txt/${b.id}/${ch.id}.html"

    private fun notice(site: Data.Site) = "（${site.name}：${site.host}）"

    private fun zhaBookOf(id: String?) = Data.book(id?.substringBefore('-'))

    private fun zhaRoutes(): List<Route> = listOf(
        Route(ZHA, "/search/*") { c -> zhaList(found(c.path.removePrefix("/search/")), c, 10) },
        Route(ZHA, "/circles/bookRelatedLinksNew") { c ->
            val b = zhaBookOf(c.params["bookIds"]) ?: return@Route missing
            json(mapOf("code" to 0, "msg" to "", "data" to Data.sites.map { s ->
                mapOf("source" to s.id, "book_id" to b.id.toInt(), "book_name" to b.name, "author_name" to b.author,
                    "catalog_url" to "https://${s.host}/book/${b.id}/", "first_chapter_url" to page(s, b, b.chapters[0]),
                    "platform_introduce" to b.intro,
                    "chapters" to b.chapters.map { mapOf("chapter_title" to it.title, "chapter_url" to page(s, b, it), "updated_time" to "") })
            }))
        },
        Route(ZHA, "/circles/*") { c ->
            Data.book(c.path.substringAfterLast('/'))?.let { json(mapOf("code" to 0, "msg" to "", "data" to zhaBook(it))) } ?: missing
        },
        Route(ZHA, "/booklist/hotRankingList") {
            json(mapOf("code" to 0, "msg" to "", "data" to Data.ranks.map { mapOf("booklistId" to it.id.toInt(), "name" to it.name) }))
        },
        Route(ZHA, "/booklist/detail/list") { c -> zhaList(ids(Data.ranks.firstOrNull { it.id == c.params["booklistId"] }), c, 50) },
        Route(ZHA, "/book/read/catalog/advance/*") { c ->
            val b = zhaBookOf(c.path.substringAfterLast('/')) ?: return@Route missing
            val s = Data.sites.firstOrNull { it.id == c.params["source"] } ?: return@Route missing
            json(mapOf("code" to 0, "msg" to "", "data" to mapOf("novelId" to b.id, "volumes" to listOf(mapOf("title" to "正文", "volume_id" to 1,
                "chapters" to b.chapters.map { mapOf("chapter_id" to it.id.toInt(), "title" to it.title,
                    "urls" to listOf(mapOf("isvip" to false, "source" to s.id, "url" to page(s, b, it)))) })))))
        },
        Route("static.lianzai.com", "/json/iOSReadSettings.json") {
            json(mapOf("LianzaiReaderSettings" to Data.sites.map {
                mapOf("cName" to it.name, "charset" to "utf-8", "source" to it.id, "illegalWords" to listOf(notice(it)),
                    "regContent" to "<div id=\"content\">(.*?)</div>", "regTitle" to "<h1>(.*?)</h1>")
            }))
        },
    ) + Data.sites.map { s ->
        Route(s.host, "/txt/*") { c ->
            val (bid, cid) = c.path.removePrefix("/txt/").removeSuffix(".html").split('/') + ""
            val ch = Data.book(bid)?.chapters?.firstOrNull { it.id == cid } ?: return@Route missing
            Reply(200, ("<html><body><h1>${ch.title}</h1><div id=\"content\">" + ch.text.split('\n').joinToString("") { "<p>$it</p>" } +
                "<p>${notice(s)}</p></div></body></html>").toByteArray(), "text/html; charset=utf-8")
        }
    }

    /** The express proxy's answer for a zha url: what the zha API answers it. */
    private fun express(c: Call): Reply {
        val u = URI(c.params["url"] ?: return missing)
        val params = u.rawQuery.orEmpty().split('&').filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        val call = Call(u.host, "GET", u.path, params, "")
        return zhaRoutes().firstOrNull { it.matches(call) }?.answer?.invoke(call) ?: missing
    }

    // The midu API: search, and a book's chapter list and chapter text, each handed out as a CDN url.

    private fun midu(data: Any?) = json(mapOf("code" to 0, "message" to "ok", "currentTime" to System.currentTimeMillis() / 1000, "data" to data))

    val routes: List<Route> = listOf(
        Route(API, "/ks") { c -> json(Data.page(ks(c), c.int("p"), 10).map { novel(it) }) },
        Route(API, "/webtop", ::webtop),
        Route(API, "/book/fuzzysearch", ::fuzzy),
        Route(API, "/pl", ::pl),
        Route(API, "/tc", ::transcode),
        Route(CFG, "/cs/subcatlogv3.json") { json(listOf(mapOf("name" to "全部分類", "items" to Data.categories.map { listOf(it.id, it.name) }))) },
        // The kinds of the kinds tab: one per category, its name the tag the app searches by.
        Route(CFG, "/cs/002.json") { json(mapOf("version" to 1, "sites" to Data.categories.mapIndexed { i, k ->
            mapOf("act" to i + 1, "file" to k.name, "host" to "9001", "name" to k.name, "url" to "9001", "version" to 1) })) },
        Route(CFG, "/cs/005.json") { json(siteConfigs()) },
        Route(CFG, "/cs/*") { c -> siteKinds(c.path.removePrefix("/cs/")) },
        Route("app.readerhub.example", "/express/zha", ::express),
        Route(MIDU, "/fiction/search/search") { c ->
            midu(Data.page(found(c.params["keyword"].orEmpty()), c.int("page", 0) + 1, 10).map {
                mapOf("book_id" to it.id, "title" to it.name, "author" to it.author, "description" to it.intro, "category" to kind(it),
                    "cover" to "https://$CDN/cover/${it.id}.jpg", "end_status" to it.status, "word_count" to "${it.words}")
            })
        },
        Route(MIDU, "/resource/book/check") { c ->
            Data.book(c.params["bookId"])?.let { midu(mapOf("url" to "https://$CDN/toc/${it.id}.json", "status" to 1)) } ?: missing
        },
        // The text is also given in full, for the clients that read it from here.
        Route(MIDU, "/resource/book/index") { c ->
            val ch = Data.book(c.params["bookId"])?.chapters?.firstOrNull { it.id == c.params["chapterId"] } ?: return@Route missing
            midu(mapOf("url" to "https://$CDN/txt/${c.params["bookId"]}/${ch.id}.txt", "content" to ch.text))
        },
        Route(CDN, "/toc/*") { c ->
            val b = Data.book(c.path.removePrefix("/toc/").removeSuffix(".json")) ?: return@Route missing
            json(b.chapters.mapIndexed { i, ch -> mapOf("bookId" to b.id, "chapterId" to ch.id, "no" to "${i + 1}", "title" to ch.title,
                "tome" to "正文", "price" to "0", "cdnUrl" to "https://$CDN/txt/${b.id}/${ch.id}.txt") })
        },
        Route(CDN, "/txt/*") { c ->
            val (bid, cid) = c.path.removePrefix("/txt/").removeSuffix(".txt").split('/') + ""
            Data.book(bid)?.chapters?.firstOrNull { it.id == cid }?.let { Reply(200, it.text.toByteArray(), "text/plain; charset=utf-8") } ?: missing
        },
    ) + zhaRoutes()
}
