/*
 * Drives the Searcher screen under Robolectric against the StandIn server, which is started again
 * before each test. The tests cover a quick search listing one row per copy found, per-site tabs
 * in the search of all sites, a search that finds nothing, a typed query refused by the server,
 * and the source-matching calls used by a book's detail page. Results come from background
 * requests, so every step polls the shared Host until the expected texts are shown instead of
 * asserting at once.
 */
package org.fennorel.atomic.h

import android.app.AlertDialog
import android.content.Context
import androidx.appcompat.widget.SearchView
import androidx.test.core.app.ApplicationProvider
import com.vmi.reader.Host
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetNovel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandIn

/** The search screen on the stand-in's sites, and its activation gate. (Kept out of src/test/java until issue 13's names come in.) */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SearcherTest {
    private val host = Host()
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun start() {
        StandIn.start()
    }

    /**
     * Waits until exactly n of the shown texts equal the title, that is, until n copies of the
     * book are listed.
     */
    private fun copies(n: Int) = host.until { t -> t.count { it == "雨巷舊事" } == n }

    @Test
    fun aBookIsFoundOnEachSite() {
        Searcher.of(ctx).search("雨巷舊事", "林遠舟")
        host.until("搜尋完畢，點此進階搜尋")
        // Four copies are expected, the same number the quick-search label shows in brackets.
        copies(4)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("快速搜尋 (4)", "搜尋所有網站", "林遠舟")))
        // Tapping the finished banner starts the search of every site, which ends with the
        // all-sites-done banner.
        host.tap("搜尋完畢，點此進階搜尋")
        host.until("全部網站搜尋完畢")
        // One tab a site with the book, each site's copy under it.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("書海", "小說站")))
        host.tap("小說站")
        // Under one site's tab, only that site's copy is listed.
        copies(1)
        // Search-all: the copies of the book sources, each named by its source.
        host.tap("搜尋所有網站").until("書庫", "小說屋", "趣書閣")
    }

    @Test
    fun aBookNoSiteHasEndsTheSearchOnce() {
        Searcher.of(ctx).search("無此書", "無名氏")
        host.until("全部網站搜尋完畢")
    }

    @Test
    fun aTypedSearchIsRefusedWithoutActivation() {
        Searcher.start(ctx)
        // start opens the screen with no query, and the short run lets it lay out before its
        // SearchView is looked up.
        host.run(500)
        // Passing true submits the query as the search key would; the refusal dialog must carry
        // the server's message, and no quick-search count may ever appear.
        host.find(SearchView::class.java)!!.setQuery("青山行記", true)
        host.until("無法搜尋", "伺服器出錯: 搜尋功能正在維修, 預計過兩天恢復")
        assertTrue(host.texts().none { it.startsWith("快速搜尋") })
    }

    @Test
    fun sourcesOfABookForTheDetailPage() {
        Searcher.start(ctx)
        host.run(300)
        // Both callbacks add to this one list in the order they answer: index 0 from findMatch,
        // index 1 from chooseSource.
        val found = ArrayList<NSource?>()
        // The best copy: title and author alike, then the most chapters.
        Searcher.findMatch(host.current, NetNovel(name = "青山行記", author = "林遠舟"), false) { found += it }
        host.until { found.isNotEmpty() }
        assertEquals("書海" to "青山行記", found[0]!!.name to found[0]!!.novel!!.name)
        Searcher.chooseSource(host.current, Book().apply { title = "青山行記"; author = "林遠舟" }, true) { found += it }
        // The source chooser lists each source with its chapter count, so this row being shown
        // means the dialog is up.
        host.until("小說站（3章）")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Clicking position 1 in the chooser picked its second row, whose source the callback
        // hands back.
        assertEquals("小說站", found[1]!!.name)
    }
}
