/*
 * Drives ReaderActivity under Robolectric with native graphics, so text is measured and paged, on
 * books served by the StandIn server. open starts the reader on a book and waits until the current
 * chapter has pages; tap sends a touch to that chapter's pager, where a touch near the right edge
 * turns the page and one in the middle opens the reader's menu dialog, whose items lead to
 * chapters, settings and book information. Other tests build the download and update-check
 * services from the intents the app asked to start and run them directly.
 */
package org.fennorel.reader

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dalnovan.NSource
import com.obviro.novel3.bean.Bookshelf
import com.obviro.novel3.service.BookServiceV2
import com.obviro.novel3.service.ChkService
import com.obviro.novel3.service.DownloadBookService
import com.vmi.reader.Host
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.fennorel.atomic.Novaler
import org.fennorel.cm.Setting
import org.fennorel.cm.m.Book
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StandIn
import unnamed.BookMapper
import unnamed.BookNavigator
import unnamed.BookshelfDb
import unnamed.PathUtil
import unnamed.UISupportKt

/** The reading screen on a mix-API book of the stand-in (MiReader), its settings, downloads and update check. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The getter makes a new Book on every read, so a test that sets position on one changes no
     * other test's book.
     */
    private val book get() = Book().apply { bookId = "1001"; title = "青山行記"; url = "" }

    @Before
    fun start() {
        StandIn.start()
        // Fixed UISupportKt values are set before each test, so layouts are the same from one test
        // to the next.
        UISupportKt.textSize = 40
        UISupportKt.touchScreen = 1
    }

    /**
     * Polls ok up to 150 times, running the host 100 ms and sleeping 20 ms between tries, then
     * fails with what; it returns the host so calls can be chained.
     */
    private fun Host.until(what: String, ok: () -> Boolean): Host {
        repeat(150) {
            if (ok()) return this
            run(100)
            Thread.sleep(20)
        }
        throw AssertionError(what)
    }

    /**
     * Returns the host and the reader once the current chapter's page view has pages; the book's
     * position chooses which chapter is awaited.
     */
    private fun open(b: Book): Pair<Host, ReaderActivity> {
        Reader.open(app, b)
        val host = Host().run(100)
        val r = host.current as ReaderActivity
        host.until("chapter ${b.position} laid out") { r.adapter.pageViews[r.chapters.currentItem]?.pages?.isNotEmpty() == true }
        return host to r
    }

    /**
     * The page view of the current chapter; throws if none has been made for it.
     */
    private fun ReaderActivity.chapter() = adapter.pageViews[chapters.currentItem]!!

    /**
     * Sends a down then an up at x and a fixed y of 200, at one point, so the pager takes it as a
     * tap and not a drag.
     */
    private fun tap(f: FlipPageView, x: Float) {
        val p = f.pager!!
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            p.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200f, 0))
    }

    @Test
    fun opensTurnsToTheSecondPageAndTheNextChapter() {
        val (host, r) = open(book)
        val f = r.chapter()
        assertEquals("第一章 出山", f.pages[0].titleLines.joinToString(""))
        // The pages hold the chapter's text in order, lines broken only at the page width.
        assertEquals(stubs.server.Data.book("1001")!!.chapters[0].text.replace("\n", " "),
            f.pages.joinToString("") { it.lines.joinToString("") })
        assertTrue(f.pages.size >= 2)
        // Five pixels from the right edge turns to the second page.
        tap(f, f.pager!!.width - 5f)
        assertEquals(1, f.pager!!.currentItem)
        tap(f, f.pager!!.width / 2f)
        // Item 2 of the menu moves to the next chapter, which lays out in the background.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        host.until("next chapter") { r.chapters.currentItem == 1 && r.chapter().pages.isNotEmpty() }
        assertEquals("第二章 渡口", r.chapter().pages[0].titleLines.joinToString(""))
    }

    @Test
    fun aSettingChangesThePage() {
        val (host, r) = open(book)
        // The page count at the default size, compared after the setting changes.
        val before = r.chapter().pages.size
        tap(r.chapter(), r.chapter().pager!!.width / 2f)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        // Item 3 asks for RdSetActivity with a result; Robolectric only records the start, so the
        // test builds the activity from that intent.
        val asked = shadowOf(r).nextStartedActivityForResult
        val set = Robolectric.buildActivity(RdSetActivity::class.java, asked.intent).setup()
        // A seek bar value of 20 sets the text size to 20 sp, as checked below.
        set.get().findViewById<SeekBar>(R.id.seekBar1).progress = 20
        set.get().findViewById<View>(R.id.imageview_sunmode_textcolor).performClick()
        // In the text colour dialog, the sixth cell of the grid is picked; the colour is checked
        // below.
        ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.first(GridLayout::class.java)!!.getChildAt(5).performClick()
        // Up finishes it, and finish hands back the result set by then.
        set.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(3, shadowOf(set.get()).resultCode)
        set.pause().stop().destroy()
        // Robolectric does not route results between activities built separately, so the result is
        // handed to the reader by hand.
        shadowOf(r).receiveResult(asked.intent, shadowOf(set.get()).resultCode, null)
        // Fewer pages than before shows the chapter was laid out again at the new size; the extra
        // run lets the pager's child views settle.
        host.until("laid out again") { r.chapter().pages.size < before }.run(200)
        val p = r.chapter().pager!!
        val page = (0 until p.childCount).map { p.getChildAt(it) as TextView }.first { it.text.isNotEmpty() }
        // The size in pixels is 20 times the scaled density, within half a pixel.
        assertEquals(20f * app.resources.displayMetrics.scaledDensity, page.textSize, 0.5f)
        // The page's text colour is the one picked from the grid.
        assertEquals(0xFFF5E9C9.toInt(), page.currentTextColor)
    }

    @Test
    fun theBookInformationReadsTheSourceChosenThere() {
        val (host, r) = open(book)
        tap(r.chapter(), r.chapter().pager!!.width / 2f)
        // Item 6 opens the book information, where the source can be changed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6)
        host.until("青山行記", "簡介").tap("換來源").until("小說站（3章）")
        // The second row of the source chooser is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Reading finishes this reader and opens a new one on the chosen source.
        host.tap("閱讀").until("the reader on it") { r.isFinishing && host.current is ReaderActivity }
        assertEquals("http://sto.book.com/sto/detail?id=1001&sid=2", (host.current as ReaderActivity).book.url)  // 小說站's
    }

    /**
     * Depth-first search for the first view of class cls, starting with the view itself.
     */
    private fun <T : View> View.first(cls: Class<T>): T? = if (cls.isInstance(this)) cls.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).first(cls) } }

    @Test
    fun aNativeSourceBookIsNotOfferedForDownload() {
        // Takes the first book of the first page of results from source 5's search, a flow that
        // runBlocking waits on.
        val found = runBlocking { NSource.getSourceById(5).search(1, "剑与灯火", "白夜").first().first() }
        BookNavigator.openReader(app, found, false, false)
        val host = Host().run(100)
        val r = host.current as ReaderActivity
        host.until("chapter laid out") { r.adapter.pageViews[0]?.pages?.isNotEmpty() == true }
        tap(r.chapter(), r.chapter().pager!!.width / 2f)
        // Without a download entry, the menu has only these six items.
        assertEquals(listOf("目錄", "上一章", "下一章", "設定", "翻頁效果", "書籍資訊"),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
    }

    @Test
    fun downloadsThreeChaptersThenReadsOffline() {
        // Deleting first makes the cached chapter count start from zero.
        DownloadBookService.deleteBook("1001")
        // startDownload only asks for the service, so the test builds it from the recorded intent
        // and sends it a start command.
        BookServiceV2.getInstance().startDownload(app, book, DownloadBookService::class.java)
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(DownloadBookService::class.java, intent).create().startCommand(0, 1)
        // All three of the book's chapters must end up cached.
        Host().until("three chapters downloaded") { PathUtil.cacheCount("1001") == 3 }
        // The reader.standin property is pointed at a port nothing listens on, so the chapter
        // opened below has to come from the cache.
        System.setProperty("reader.standin", "127.0.0.1:1")
        try {
            // Position 2 opens the third chapter.
            val (_, r) = open(book.apply { position = 2 })
            assertEquals("第三章 北城", r.chapter().pages[0].titleLines.joinToString(""))
        } finally {
            // Starting StandIn again gives the tests that follow a server.
            StandIn.start()
        }
    }

    @Test
    fun deletingADownloadedWebBookRemovesItsChapters() {
        val web = Book().apply { bookId = "1002"; title = "星海餘燼"; url = "https://m.novel.example/book/1002/" }
        BookshelfDb.getInstance().save(BookMapper.shelfFromBook(Bookshelf(), web))
        DownloadBookService.deleteBook("1002")
        BookServiceV2.getInstance().startDownload(app, web, DownloadBookService::class.java)
        // get returns the service itself, so the test can poll whether it has stopped itself,
        // which marks the download as ended.
        val service = Robolectric.buildService(DownloadBookService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        Host().until("downloaded") { shadowOf(service).isStoppedBySelf }
        val cache = Novaler(app, web.url).cacheHome
        assertTrue(cache.list()!!.size >= 3) // the chapter list and two chapters
        DownloadBookService.deleteBook("1002")
        // Deleting removes the whole cache directory, not just the files in it.
        assertFalse(cache.exists())
    }

    @Test
    fun updateCheckFindsANewChapter() {
        // The shelf row says two chapters while the server's book has three.
        BookshelfDb.getInstance().save(Bookshelf().apply { _id = "1001"; title = "青山行記"; chaptersCount = 2 })
        // Zero makes the next update check due at once.
        Setting.nextCheckUpTime = 0
        ChkService.start(app)
        Robolectric.buildService(ChkService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        Host().until("new chapter saved") { BookshelfDb.getInstance().getById("1001")!!.chaptersCount == 3 }
        val bs = BookshelfDb.getInstance().getById("1001")!!
        assertEquals("第三章 北城", bs.lastChapter)
        // The check saved the new chapter count, the last chapter's title and the update flag.
        assertTrue(bs.hasUp)
    }
}
