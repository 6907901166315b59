/*
 * Opens BookDetailedActivity for a book found by searching a source, at a fixed 360x640 xhdpi
 * size. It checks favouriting, what the profile shows, the change-source sheet and recreating the
 * screen while that sheet is open. It also checks how VmProfile hands over to a candidate that has
 * chapters. The book goes in through IntentCarrier, and the controller is kept in screen so a test
 * can recreate it.
 */
package com.obviro.novel3.ui

import android.content.Intent
import com.dalnovan.NSource
import com.obviro.novel3.ui.jet.BookDetailedActivity
import com.vmi.reader.Host
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.StandIn
import unnamed.AppConfig
import io.legado.app.Yuedu
import java.io.File
import unnamed.Book2
import unnamed.FoundBook
import com.obviro.novel3.ui.xsite.VmProfile
import androidx.appcompat.app.AppCompatActivity
import unnamed.IntentCarrier
import unnamed.BookshelfDb
import androidx.compose.ui.platform.ViewRootForTest
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import android.view.ViewGroup
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileTest {
    @Before
    fun setUp() {
        StandIn.start()
        AppConfig.setFullUnlocked(true)
    }

    private fun found(sid: String = "@5"): Book2 = runBlocking { NSource.getSource(sid).search(1, "剑与灯火", "白夜").first().first() }

    /**
     * Saves the rule file's sources so searches and change-source can reach the rule site.
     */
    private fun ruleSources() = Yuedu.saveSources(Yuedu.parseBookSources(File("stubs/data/rulesite.json").readText())!!)

    @OptIn(ExperimentalComposeUiApi::class)
    private fun Host.waitUntil(ok: (List<String>) -> Boolean): Host = apply {
        // Compose lays out a changed list when its window draws, and nothing draws the sheet's
        // window here, so the loop lays it out as a frame would.
        fun layOut(v: View) {
            (v as? ViewRootForTest)?.measureAndLayoutForTest()
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { layOut(g.getChildAt(it)) } }
        }
        // Up to 100 tries, with run(200) and a 100 ms sleep between them, before failing with the
        // texts seen.
        for (i in 0 until 100) if (ok(texts())) return this else {
            dialogs().forEach { layOut(it.window!!.decorView) }
            run(200); Thread.sleep(100)
        }
        throw AssertionError("timed out: ${texts()}")
    }

    private fun Host.waitFor(text: String) = waitUntil { t -> t.any { text in it } }

    private lateinit var screen: ActivityController<BookDetailedActivity>

    private fun profile(book: Book2): Host {
        val intent = Intent(RuntimeEnvironment.getApplication(), BookDetailedActivity::class.java)
        IntentCarrier.getInstance().put(intent, book)
        // setup() takes the activity through create to resume, so the screen is live before the
        // Host watches it.
        screen = Robolectric.buildActivity(BookDetailedActivity::class.java, intent).setup()
        return Host().apply { activities += screen.get() }
    }

    @Test
    fun favouriteAddsToAndRemovesFromTheShelf() {
        ruleSources()
        // A native source's book, and a rule source's (its shelf row keyed by its url).
        for (book in listOf(found(), found("https://www.shuhai.example"))) {
            val host = profile(book).waitFor("共2章").click("收藏").waitFor("移出")
            assertNotNull(BookshelfDb.getInstance().getById(book.resid))
            host.click("移出").waitFor("收藏")
            assertNull(BookshelfDb.getInstance().getById(book.resid))
        }
    }

    @Test
    fun profileShowsTheBookFromItsSource() {
        profile(found()).waitFor("白夜").waitFor("一盏灯").waitFor("共2章").waitFor("來源：").waitFor("小說詳情")
    }

    @Test
    fun changeSourceListsCandidatesFromTwoSourcesAndAPickReplacesTheBook() {
        ruleSources()
        val host = profile(found()).waitFor("共2章").click("換源")
            .waitFor("未知更新時間 - 書海").waitFor("更新 - 書庫").waitFor("未知更新時間 - 趣書閣")
        // At least four candidates show 共2章, counted by exact text rather than by substring.
        host.waitUntil { it.count { t -> t == "共2章" } >= 4 }
        assertTrue(host.texts().none { "萬書" in it })  // it gives no chapters
        host.click("未知更新時間 - 趣書閣").waitFor("來源：趣書閣")
        assertTrue(host.dialogs().isEmpty())
    }

    @Test
    fun theScreenIsRecreatedWithTheChangeSourceSheetOpen() {
        val host = profile(found()).waitFor("共2章").click("換源").waitFor("書庫")
        // recreate() yields a new activity object, and adding it lets the Host read that one.
        host.activities += screen.recreate().get()
        host.waitFor("白夜")
    }

    @Test
    fun fourCandidatesWithNoChaptersHandOverToTheOneThatHasThem() {
        val book = found()
        val host = profile(book).waitFor("共2章")
        // A second VmProfile on the same activity and book, driven directly instead of through the
        // screen.
        val vm = VmProfile(host.current as AppCompatActivity, book)
        // Waits for the first load, so the retry below starts from a readable book.
        host.waitUntil { vm.isReadable() }
        // A retry of four candidates on a source that gives no chapters (4 only reviews books):
        // once the three fetched have failed, the next step applies the book that has chapters.
        vm.setFinished(false)
        // resid values 0 to 3 make four distinct candidates, all on source 4.
        vm.runChapters(List(4) { FoundBook(Book2(name = book.name, author = book.author, source = 4, resid = "$it")) })
        // Passes once the hand-over finishes; if it stalls, waitUntil times out.
        host.waitUntil { vm.isFinished() }
    }
}
