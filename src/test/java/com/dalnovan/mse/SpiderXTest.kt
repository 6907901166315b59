/*
 * Loads a rule source from stubs/data/rulesite.json into Yuedu's store, then checks that NSource
 * returns a rule-driven spider for that site's url. The spider must browse, read and search the
 * site. Expected names come from the StandIn data passed through shown(), because the spider
 * returns text as the app displays it. Each test saves the sources again. One test edits a fresh
 * parsed copy and hands it to getSource directly.
 */
package com.dalnovan.mse

import androidx.test.core.app.ApplicationProvider
import com.dalnovan.NSource
import io.legado.app.Yuedu
import io.legado.app.data.entities.BookSource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.fennorel.xcore.toDisplayText
import org.fennorel.xcore.toSourceText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Data
import stubs.server.StandIn
import unnamed.AppContext
import java.io.File

/** SpiderX over the stand-in site's rule source, and Yuedu's store of sources. */
@RunWith(RobolectricTestRunner::class)
class SpiderXTest {
    /**
     * The bookSourceUrl of the rule file's source, used both to look the source up and to build
     * expected book urls.
     */
    private val url = "https://www.shuhai.example"

    /** As the site shows a text and the app shows it back. */
    private fun shown(s: String) = s.toSourceText().toDisplayText()

    /**
     * The file is parsed anew on each call, so a test can change one copy without touching what
     * was saved.
     */
    private fun sources() = Yuedu.parseBookSources(File("stubs/data/rulesite.json").readText())!!

    @Before
    fun start() {
        StandIn.start()
        AppContext.init(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun yueduImportsCountsAndDeletes() {
        Yuedu.saveSources(sources())
        // After saving, the store holds exactly this one source, and deleting it leaves zero.
        assertEquals(1, Yuedu.getSourceCount())
        assertEquals(listOf("书海"), Yuedu.findExplorerAwait().map { it.bookSourceName })
        Yuedu.deleteSource(Yuedu.getBookSourceByUrl(url)!!)
        assertEquals(0, Yuedu.getSourceCount())
    }

    @Test
    fun spiderBrowsesAndReadsTheSite() = runBlocking {
        Yuedu.saveSources(sources())
        val spider = NSource.getSource(url)
        val themes = spider.themes(1).toList()
        assertEquals(listOf("分類", "排行"), themes.map { it.name })
        // The first theme's catalog is a single entry, and its children are the kinds.
        val kinds = spider.catalog(1, themes[0]).single().children!!
        val books = spider.books(1, themes[0].copy(catalog = listOf(kinds[0]))).toList()
        val expected = Data.books.filter { it.category == "1" }
        assertEquals(expected.map { shown(it.name) }, books.map { it.name })

        // The author is read by a rule with JavaScript, the contents' url made by preUpdateJs.
        val book = spider.fullBook(books[0]).first()!!
        assertEquals(shown(expected[0].author), book.author)
        val chapters = spider.chapters(book).first()
        assertEquals(expected[0].chapters.map { shown(it.title) }, chapters.map { it!!.name })
        // The first chapter's two pages, up to the next chapter's link.
        assertEquals(shown(expected[0].chapters[0].text), spider.text(chapters[0]).first()!!.content)
    }

    @Test
    fun spiderSearchesTheStoredSources() = runBlocking {
        Yuedu.saveSources(sources())
        // Each emission is one list of results, so flatten() joins them into one list.
        val found = NSource.getSource(url).search(1, "青山行記", "林遠舟").toList().flatten()
        assertEquals(listOf("$url/book/1001.html"), found.map { it.url })
    }

    @Test
    fun ruleThatFindsNothingGivesNoBooks() = runBlocking {
        Yuedu.saveSources(sources())
        val source = sources()[0].apply { ruleExplore!!.bookList = "ul.none li" }
        // With an explicit source, getSource uses that edited copy, whose bookList matches
        // nothing, instead of the stored one.
        val spider = NSource.INSTANCE.getSource(url, source)
        val tab = spider.themes(1).first()
        val kind = spider.catalog(1, tab).single().children!![0]
        assertTrue(spider.books(1, kind).toList().isEmpty())
        assertTrue(spider.search(1, "無此書", null).toList().isEmpty())
    }
}
