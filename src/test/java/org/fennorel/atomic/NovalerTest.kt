/*
 * Calls Novaler and NovProxy against StandIn's canned responses and checks the parsed results:
 * store catalogs, rankings, sites, searches, book lists, paging, chapters and text from several
 * sites, the fallback paths, and the cache. AppContext is set to the Robolectric application
 * before StandIn starts, and the tests take their context from AppContext.get. Novaler is built
 * either with create3(0) or from a context and a URL, an id or a NetNovel.
 */
package org.fennorel.atomic

import androidx.test.core.app.ApplicationProvider
import org.fennorel.cm.m.NetNovel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandIn
import unnamed.AppContext

/** Novaler's entries and NovProxy's source search, against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class NovalerTest {
    /**
     * A getter, so it reads the context that start sets.
     */
    private val ctx get() = AppContext.get()
    private val zhaBook = "http://zha.book.com/zha/detail?id=1001-1001"

    @Before
    fun start() {
        AppContext.init(ApplicationProvider.getApplicationContext())
        StandIn.start()
    }

    /**
     * A null list gives an empty list of names, so an assertion fails on its content rather than
     * with a null pointer.
     */
    private fun names(list: List<NetNovel>?) = list.orEmpty().map { it.name }

    @Test
    fun storeCatalogsKindListsAndRanks() {
        val n = Novaler.create3(0)
        // The first item of the first catalog is an id and name pair, here 1 and 玄幻.
        assertEquals(listOf("1", "玄幻"), n.getStoCatalogs()!![0].items[0])
        assertEquals(listOf("青山行記", "劍與燈火"), names(n.getStoKindList("0", "1", "0", 1)))
        assertEquals("人氣榜", n.getTopcat()!!["r1"])
        assertEquals(listOf("星海餘燼", "青山行記", "劍與燈火"), names(n.getTopBooks("r1", 1)))
    }

    @Test
    fun sitesKindsAndSiteCategories() {
        val n = Novaler.create3(0)
        assertEquals(listOf("書海", "小說站"), n.getAllSite().map { it.name })
        assertEquals(listOf("玄幻", "科幻", "都市"), n.getAllKind().sites.map { it.name })
        assertEquals("https://m.novel.example/sort/1/1.html", n.getAllCat("2.json")[0].url)
        // getAllCat with null is expected to list the ranks of the site this Novaler was built
        // for.
        assertEquals(listOf("人氣榜", "完結榜"), Novaler(ctx, zhaBook).getAllCat(null).map { it.name })
    }

    @Test
    fun searchTagsAndBookLists() {
        val all = Novaler(ctx, "9001").search("雨巷舊事", "林遠舟")!!
        // Four results are expected, the last of them with an empty site.
        assertEquals(listOf("書庫", "書閣", "連載小說", ""), all.map { it.site })
        // A site slower than five seconds is given up as finding nothing.
        StandIn.slow["/book/fuzzysearch"] = 7000
        // StandIn.slow delays the route by 7000 ms; clearing it in finally keeps later searches
        // fast even if the assertion fails.
        try {
            assertNull(Novaler(ctx, "9001").searchWithTimeOut("青山行記", null))
        } finally {
            StandIn.slow.clear()
        }
        assertEquals(listOf("雨巷舊事"), names(Novaler(ctx, "https://www.shuhai.example").search("雨巷舊事")))
        assertEquals(listOf("星海餘燼"), names(Novaler.create3(0).getByTags("科幻", 1)))
        val n = Novaler.create3(0)
        assertEquals(listOf("雨天讀的書", "長篇推薦"), n.getPlayList("", 1)!!.items.map { it.title })
        assertEquals(listOf("雨巷舊事", "青山行記"), n.getBookListItems("1", 1)!!.map { it.title })
    }

    @Test
    fun listingsOfferTheirNextPage() {
        // The next page URL is the same URL with pid raised by one, from 1 to 2.
        val rank = Novaler(ctx, zhaBook).getBooksItem("http://zha.book.com/zha/items?act=1&id=2&type=0&pid=1")!!
        assertEquals(listOf("雨巷舊事", "星海餘燼"), names(rank.novels))
        assertEquals("http://zha.book.com/zha/items?act=1&id=2&type=0&pid=2", rank.nextpageurl)
        val url = "https://www.shuhai.example/sort/1/1.html"
        assertEquals(listOf("青山行記", "劍與燈火"), names(Novaler(ctx, url).getBooksItem(url)!!.novels))
    }

    @Test
    fun localBookSourcesChaptersAndText() {
        val n = Novaler(ctx, zhaBook)
        assertEquals("林遠舟", n.getBookByUrl(zhaBook)!!.author)
        "http://sto.book.com/sto/detail?id=1002".let { assertEquals("沈默", Novaler(ctx, it).getBookByUrl(it)!!.author) }
        // The zha detail is expected to offer two sources, sids 1 and 2, and appending &sid=2 asks
        // for the chapters of the second.
        assertEquals(listOf("1", "2"), n.getSources(zhaBook)!!.map { it.sid })
        val chapters = n.getChapterList("$zhaBook&sid=2", 0)!!
        assertEquals("第三章 北城", chapters[2].name)
        val text = n.getContent(chapters[0].url)!!.content
        // The text is expected to start with two full-width spaces and not to contain 小說站.
        assertTrue(text, text.startsWith("　　天還沒亮") && "小說站" !in text)
    }

    @Test
    fun remoteChaptersTextAndNames() {
        val book = "https://m.novel.example/book/1002/"
        val n = Novaler(ctx, NetNovel(url = book))
        val chapters = n.getChapterList(book, 0)!!
        assertEquals(listOf("第一章 甦醒", "第二章 航線"), chapters.map { it.name })
        assertTrue(n.getContent(chapters[1].url)!!.content.startsWith("　　主控室"))
        // Uncached, the downloaded text is read back all the same.
        assertTrue(n.getContent(chapters[0].url, false)!!.content.startsWith("　　冬眠艙"))
        assertEquals("小說站", n.getSiteName())
        // resolveUrl maps a chapter URL back to its book's name, and resolveAlias maps it to the
        // book URL.
        assertEquals("星海餘燼", n.resolveUrl(chapters[1].url))
        assertEquals(book, n.resolveAlias(chapters[1].url))
    }

    @Test
    fun miduChaptersAndText() {
        val book = "http://dum.book.com/dum/detail?id=1003"
        val n = Novaler(ctx, book)
        val chapters = n.getChapterList(book, 0)!!
        assertEquals("第二章 來客", chapters[1].name)
        assertTrue(n.getContent(chapters[1].url)!!.content.contains("陌生女子"))
    }

    @Test
    fun sourcesFoundOnSeveralSites() {
        val found = NovProxy(ctx, "", 999).searchSources("青山行記", "林遠舟", true, listOf(2, 3))!!
        assertEquals(listOf("藏書閣小說", "書海", "小說站"), found.map { it.name })
    }

    @Test
    fun zhaFallsBackToTheExpressProxy() {
        // whileFailing makes this route fail only inside the block, so the search has to be
        // answered another way.
        StandIn.whileFailing("/search/劍與燈火") {
            assertEquals(listOf("劍與燈火"), names(NovProxy(ctx, "", 3).searchNovels("劍與燈火", null, 1, listOf(3))))
        }
        // A book URL on an unknown host is expected to give null chapters, not an exception.
        assertNull(Novaler(ctx, "https://nowhere.example/book/1/").getChapterList("https://nowhere.example/book/1/", 0))
    }

    @Test
    fun cacheKeepsAnExpiredEntryAsFallback() {
        val n = Novaler.create3(0)
        val a = "a".repeat(60)
        // cached takes a key, a lifetime in seconds (1 here) and a loader; the first call stores
        // the loader's value.
        assertEquals(a, n.cached("ttl-test", 1) { a })
        // Within the second, the stored value is returned and the new loader's value is not used.
        assertEquals(a, n.cached("ttl-test", 1) { "b".repeat(60) })
        // 1.1 s lets the 1 s entry expire.
        Thread.sleep(1100)
        // An expired entry is still returned when the loader gives null.
        assertEquals(a, n.cached("ttl-test", 1) { null })
        // A loader that returns a value replaces the expired entry.
        assertEquals("c".repeat(60), n.cached("ttl-test", 1) { "c".repeat(60) })
    }
}
