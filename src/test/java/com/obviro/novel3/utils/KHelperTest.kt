/*
 * Robolectric tests that post Android Messages on the app's EventBus and check what KHelper does
 * with each what code and payload: which activity or service it starts, or which bookshelf row it
 * writes. StandIn is started before each test. post wraps the payload with Dialogs.withPayload and
 * adds the application as context only when withCtx is set. started reads the class of the next
 * activity start that the shadow application recorded. Each check on started or nextStartedService
 * takes that recorded start off the queue, so the checks must follow the order of the posts.
 */
package com.obviro.novel3.utils

import android.os.Message
import com.obviro.novel3.bean.Bookshelf
import com.obviro.novel3.service.DownloadBookService
import org.fennorel.atomic.h.MWebReader
import org.fennorel.atomic.h.Searcher
import org.fennorel.cm.CEms
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NetBookList
import org.fennorel.cm.m.NetNovel
import org.fennorel.reader.ReaderActivity
import org.fennorel.xcore.XStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandIn
import unnamed.AppConfig
import unnamed.BookshelfDb
import unnamed.Dialogs
import unnamed.EventBus
import unnamed.md5

/** Start-up's initSdk, and the screens' bus events as KHelper handles them. */
@RunWith(RobolectricTestRunner::class)
class KHelperTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val novel = NetNovel(resid = "1001", name = "青山行記", author = "林木")
    /**
     * Evaluated on each use rather than once when the test object is built.
     */
    private val db get() = BookshelfDb.getInstance()

    @Before
    fun start() { StandIn.start() }

    private fun post(what: Int, payload: Any, withCtx: Boolean = false) =
        EventBus.getDefault().post(Dialogs.withPayload(Message(), what, payload, if (withCtx) app else null))

    /**
     * Null when no activity start was recorded; each call takes the next recorded start off the
     * shadow application's queue.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun startUpRunsInitSdkAndRegistersTheEvents() {
        // Start-up is expected to have run before any test: the app key reaches CEms and is also
        // XStatus's cache folder, and KHelper is subscribed to the bus.
        assertEquals(KHelper.appKey, CEms.getAppKey())
        assertEquals(KHelper.appKey, XStatus.cacheFolder)
        assertTrue(EventBus.getDefault().isRegistered(KHelper))
    }

    @Test
    fun readAndShelfEvents() {
        post(1001, novel, true)  // a detail's read button
        assertEquals(ReaderActivity::class.java.name, started())
        AppConfig.setFullUnlocked(false)
        post(100112, novel, true)  // the classic detail while full mode is off
        assertEquals(WinActivity::class.java.name, started())
        // Without a context, 1002 is expected to add the novel to the shelf under its resid, here
        // 1001.
        post(1002, novel)
        assertEquals("青山行記", db.getById("1001")!!.title)
        // An item with an empty resid is expected to be stored under the md5 of its goto URL.
        post(1002, NetNovel("", net = "網書", goto = "http://site.example/b"))  // the web reader's, with no id
        assertEquals("網書", db.getById(md5("http://site.example/b"))!!.title)
        // 1003 with an existing bookId overwrites that row, so the title 青山行記 becomes 青山行.
        post(1003, Book().apply { bookId = "1001"; title = "青山行"; author = "林木"; url = "" })
        assertEquals("青山行", db.getById("1001")!!.title)
        post(10031, db.getById("1001")!!.apply { author = "木" })
        assertEquals("木", db.getById("1001")!!.author)
        // 10011 is expected to open the reader and to store the book under the id in exts3, here
        // 2001, not under its bookId 1001.
        post(10011, Book().apply { bookId = "1001"; title = "青山行"; exts3 = "2001" }, true)
        assertEquals(ReaderActivity::class.java.name, started())
        assertEquals("青山行", db.getById("2001")!!.title)
        // The string payload is fields joined by '@'; the test expects a row whose remoteUrl is
        // the URL field and whose lastChapter is 網站 - followed by the site name.
        post(10030, "1@某站@http://site.example/@某站")
        assertTrue(db.listAll()!!.any { it.remoteUrl == "http://site.example/" && it.lastChapter == "網站 - 某站" })
        post(10032, NetBookList(id = "L12345", title = "書單甲", total = 3))
        assertEquals("書單甲", db.getById("L12345")!!.title)
    }

    @Test
    fun downloadSearchAndWebEvents() {
        val b = Book().apply { bookId = "1001"; title = "青山行記"; url = "" }
        post(10044, b)
        assertEquals(DownloadBookService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // 2101 with a book id is expected to send the download service a cancel action, and 2102
        // with an empty string to start the service again.
        post(2101, "1001")
        assertEquals("cancel", shadowOf(app).nextStartedService.action)
        post(2102, "")
        assertEquals(DownloadBookService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        post(10051, "青山", true)
        assertEquals(Searcher::class.java.name, started())
        post(10053, "http://site.example/", true)
        assertEquals(MWebReader::class.java.name, started())
    }
}
