/*
 * Drives the discover and explorer screens under Robolectric, with native graphics at a fixed
 * 360x640 xhdpi size, against the StandIn server. A Host holds the activities being watched.
 * waitFor draws the current decor view so Compose lays out, then reads the screen's texts,
 * advancing the app between tries. Activities go through open(), which records their controllers
 * for tearDown. setUp clears the failing routes, pauses the Choreographer and sets up CacheStore
 * with 1 shl 20 (1,048,576) before any screen opens.
 */
package com.obviro.novel3.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.lifecycle.LifecycleOwner
import com.dalnovan.NSource
import com.obviro.novel3.ui.jet.ExplorerActivity
import com.obviro.novel3.ui.xsite.LoadPicture
import com.obviro.novel3.ui.xsite.VmExplorer
import com.obviro.novel3.ui.xsite.VmFinder
import com.obviro.novel3.ui.xsite.onDotMenuAction
import com.vmi.reader.Host
import com.vmi.reader.MainActivity
import io.legado.app.Yuedu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubs.server.StandIn
import unnamed.AppConfig
import unnamed.Book2
import unnamed.BookNavigator
import unnamed.BookshelfDb
import unnamed.CacheStore
import unnamed.ExplorerOption
import unnamed.IntentCarrier
import unnamed.SourceIds
import unnamed.Tab
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiscoverTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.failing.clear()
        // Frames come as the clock moves: a spinning indicator would otherwise keep idle() from ending.
        ShadowChoreographer.setPaused(true)
        CacheStore.getInstance().initialize(app, 1 shl 20)
    }

    private val started = ArrayList<ActivityController<*>>()

    /** Ends the screens, so no Compose frame is left pending (the next test's main looper would never run it). */
    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        // One second of main-looper time lets the destroy callbacks and any posted work run before
        // the next test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Runs the app until text shows (drawing lays out the views inside Compose). */
    private fun Host.waitFor(text: String, seen: () -> List<String> = ::texts): Host {
        // Up to 100 tries, each advancing the app with run(200) and sleeping 100 ms, so a text
        // that never shows fails after about ten seconds of sleep.
        for (i in 0 until 100) {
            // A view with zero width has not been laid out yet, and drawing it is skipped.
            current.window.decorView.takeIf { it.width > 0 }?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            // Matching is by substring, so any text that contains the target counts.
            if (seen().any { text in it }) return this
            run(200)
            Thread.sleep(100)
        }
        throw AssertionError("no \"$text\" on screen: ${seen()}")
    }

    private fun Host.open(c: ActivityController<*>) = apply {
        started += c.setup()
        activities += c.get()
    }

    /**
     * The unlock flag decides what the main screen shows: false gives the legacy catalogs and true
     * gives sections and tabs, as the tests below check.
     */
    private fun discover(full: Boolean) = Host().apply { AppConfig.setFullUnlocked(full) }.open(Robolectric.buildActivity(MainActivity::class.java))

    private fun explorer(option: ExplorerOption) = Host().apply {
        AppConfig.setFullUnlocked(true)
        val intent = Intent(app, ExplorerActivity::class.java)
        // IntentCarrier stores the option against this intent, and profileOpened reads a Book2
        // back the same way.
        IntentCarrier.getInstance().put(intent, option)
        open(Robolectric.buildActivity(ExplorerActivity::class.java, intent))
    }

    /** The book whose profile the app asked to open. */
    private fun profileOpened(): Book2 {
        // Takes the next started activity from Robolectric's record, so each call consumes one
        // start.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.obviro.novel3.ui.jet.BookDetailedActivity", intent.component!!.className)
        return IntentCarrier.getInstance().get(intent) as Book2
    }

    @Test
    fun closedFlagShowsTheLegacyCatalogs() {
        val host = discover(false).waitFor("玄幻")
        assertFalse("推薦" in host.texts())
    }

    @Test
    fun legacyCatalogsFailingShowTheReadError() {
        StandIn.failing += "/cs/subcatlogv3.json"
        // The error appears as a toast rather than screen text, so seen reads the latest toast
        // instead.
        discover(false).waitFor("讀檔案失敗") { listOfNotNull(ShadowToast.getTextOfLatestToast()) }
    }

    @Test
    fun recommendedSectionsOfSource5OpenABook() {
        discover(true).waitFor("特色小說").waitFor("星海余烬").click("星海余烬")
        assertEquals("星海余烬", profileOpened().name)
    }

    @Test
    fun ranksTabThenSitesGridOpenARuleSite() {
        // run(500) gives the site time to open ExplorerActivity, which then becomes host.current.
        val host = discover(true).waitFor("特色小說").click("排行").waitFor("男生").click("網站").waitFor("书海").click("书海").run(500)
        assert(host.current is ExplorerActivity)
        host.waitFor("排行").waitFor("青山行記")
    }

    @Test
    fun pinnedSiteGoesRightAfterTheNativeSites() {
        // Two rule sites whose only rule is a book url, which is enough for them to appear in the
        // site list.
        BookNavigator.importSources(listOf("甲站", "乙站").joinToString(",", "[", "]") { """{"bookSourceUrl":"https://$it","bookSourceName":"$it","ruleExplore":{"bookUrl":"a@href"}}""" })
        val host = discover(true).run(200)
        val vm = VmFinder(host.current as LifecycleOwner)
        host.run(200)
        // Action 1 pins 乙站, and its expected index equals the count of native source ids, so it
        // sits right after them.
        onDotMenuAction(vm, vm.filteredSources.value!!.first { it.bookSourceName == "乙站" }, mutableStateOf(true), 1)
        host.run(200)
        assertEquals(SourceIds.all().size, vm.filteredSources.value!!.indexOfFirst { it.bookSourceName == "乙站" })
        // With the rule sites deleted, pinning a native site puts it at the end of the shorter list.
        for ((name, action) in listOf("甲站" to 2, "乙站" to 2, "萬書" to 1)) {
            onDotMenuAction(vm, vm.filteredSources.value!!.first { it.bookSourceName == name }, mutableStateOf(true), action)
            host.run(200)
        }
        assertEquals("萬書", vm.filteredSources.value!!.last().bookSourceName)
    }

    @Test
    fun aChosenGroupThatIsGoneShowsTheFirstGroup() {
        BookNavigator.importSources("""{"bookSourceUrl":"https://甲站","bookSourceName":"甲站","bookSourceGroup":"甲組","ruleExplore":{"bookUrl":"a@href"}}""")
        val windows = ArrayList<ViewRootForTest>()
        // Records every Compose root as it is created, so the group menu's own window can be
        // reached. The callback is global, so it is cleared in finally.
        ViewRootForTest.onViewCreatedCallback = { windows += it }
        try {
            // The group menu lists 甲組 then 全部 (a set's order) and shows the first; 全部 is chosen in its window.
            val host = discover(true).waitFor("特色小說").click("網站").waitFor("甲站").click("甲組").run(200)
            // Searches the newest window's semantics for the node whose Text includes 全部 and
            // invokes its click action directly.
            windows.last().semanticsOwner.getAllSemanticsNodes(true).first { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == "全部" } }
                .config[SemanticsActions.OnClick].action!!.invoke()
            host.run(200)
            // The group's one site is deleted and another added: the sites reload with 全部 alone.
            BookNavigator.get().deleteSource(Yuedu.getBookSourceByUrl("https://甲站")!!)
            BookNavigator.importSources("""{"bookSourceUrl":"https://乙站","bookSourceName":"乙站","ruleExplore":{"bookUrl":"a@href"}}""")
            host.run(500).waitFor("乙站")
        } finally {
            ViewRootForTest.onViewCreatedCallback = null
        }
    }

    @Test
    fun aCoverGivenAnotherAddressLoadsIt() {
        val url = mutableStateOf("https://gate-api.lianzai.com/cover/none.jpg")
        val c = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        started += c
        c.get().setContent { LoadPicture(url.value, "書") }
        // 書 is the text cover, shown while the address gives no picture; the next address's picture replaces it.
        val host = Host().apply { activities += c.get() }.waitFor("書")
        url.value = "https://gate-api.lianzai.com/cover/1001.jpg"
        // Reruns the app until the screen's texts no longer contain 書.
        host.until { "書" !in it }
    }

    @Test
    fun siteExplorerPagesBooksAndOpensOne() {
        // The chained waits follow the screen as it loads: first the tab, then a category, then a
        // book in it.
        explorer(ExplorerOption(site = NSource.getSourceById(5))).waitFor("排行").waitFor("科幻").waitFor("剑与灯火")
            .click("剑与灯火")
        assertEquals("白夜", profileOpened().author)
    }

    @Test
    fun siteExplorerWithAFailingSourceShowsItsEmptyState() {
        StandIn.failing += "/category/getbooklist"
        // homeTab opens tab 2 directly, and with its book-list route failing the page ends in its
        // empty-state text.
        explorer(ExplorerOption(site = NSource.getSourceById(5), homeTab = Tab("2", ""))).waitFor("科幻").waitFor("暫無資料")
    }

    @Test
    fun bookListShowsItsBooksAndIsFavourited() {
        val list = Book2(id = "1", name = "雨天讀的書", resid = "1", source = 4)
        explorer(ExplorerOption(type = 2, book = list)).waitFor("書單詳情").waitFor("青山行记").click("+收藏").waitFor("取消收藏")
        // Favouriting stores the list in BookshelfDb under its id, 1.
        assertNotNull(BookshelfDb.getInstance().getById("1"))
    }

    @Test
    fun aBookListThatFailsEndsItsLoading() {
        val host = discover(false)
        // The view model is built on the discover activity with source 7, outside any explorer
        // screen.
        val vm = VmExplorer(host.current as LifecycleOwner, ExplorerOption(site = NSource.getSourceById(7)))
        StandIn.whileFailing("/fantuanbbs/booklist/detailList") {
            vm.onBookClicked(1, Book2(id = "1", name = "雨天讀的書", resid = "1", source = 7))
            // loading must turn false even though the list's detail request failed.
            host.until { vm.loading.value == false }
        }
    }

    @Test
    fun authorsWorksComeFromTheSources() {
        val book = Book2(name = "青山行記", author = "林遠舟", source = 4)
        // The same type 2 option, given a plain book instead of a list, shows the author's works
        // gathered from the sources.
        explorer(ExplorerOption(type = 2, book = book)).waitFor("林遠舟作品集").waitFor("雨巷舊事").click("雨巷舊事")
        assertEquals("林遠舟", profileOpened().author)
    }
}
