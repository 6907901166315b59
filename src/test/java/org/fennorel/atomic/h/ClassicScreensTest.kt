/*
 * Opens the classic fragments and activities, through WinActivity.showFragment or their own start
 * methods, and drives them with Host against StandIn's pages. Each test gets a fresh CacheStore,
 * so StandIn.whileFailing can make a route fail for one block. Local Host extensions add polling
 * for texts, long presses, picking from a list dialog, spotting a visible ProgressDialog and
 * waiting for a toast. Further tests check that the custom views keep a single child when attached
 * twice, and that MainActivity's pager pages show their data again after being dropped.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.vmi.reader.Host
import com.vmi.reader.MainActivity
import org.fennorel.cm.ORMdb
import org.fennorel.cm.Setting
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.Site
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.AppRoutes
import stubs.server.StandIn
import unnamed.AppConfig
import unnamed.AppContext
import unnamed.CacheStore
import unnamed.Dialogs

/** The classic screens on the stand-in's data: kinds, detail, rankings, site categories, sites. */
@RunWith(RobolectricTestRunner::class)
class ClassicScreensTest {
    @Before
    fun start() {
        AppContext.init(ApplicationProvider.getApplicationContext())
        // A cache of this test's own, so that a failing route is not answered from an earlier test's pages.
        CacheStore.getInstance().initialize(AppContext.get(), 1 shl 20)
        StandIn.start()
    }

    /**
     * showFragment starts the hosting activity from the application, and run then builds it
     * through Host.
     */
    private fun show(page: Fragment) = Host().apply { WinActivity.showFragment(AppContext.get(), "", page) }.run()

    private fun Host.until(vararg shown: String): Host {
        // Unlike Host.until, this checks before running and gives up after 150 rounds of 100 ms
        // looper time plus a 20 ms sleep.
        repeat(150) { if (texts().containsAll(shown.toList())) return this; run(100); Thread.sleep(20) }
        throw AssertionError("${shown.toList()} not in ${texts()}")
    }

    private fun Host.longPress(text: String): Host {
        // Depth-first first match; unlike Host.tap, it does not skip hidden views.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = find(current.window.decorView)!!
        // Climbs to the nearest long-clickable ancestor of the text.
        while (!v.isLongClickable) v = v.parent as View
        v.performLongClick()
        return run(300)
    }

    /** Picks item in the list dialog on top. */
    private fun Host.choose(item: String): Host {
        // Expects the top shown dialog to be an AlertDialog with a list, and matches the item by
        // its adapter item's toString.
        val list = (dialogs().last() as AlertDialog).listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // performItemClick calls the dialog's item listener as a real tap would.
        list.performItemClick(list, i, i.toLong())
        return run(300)
    }

    @Test
    fun kindsListBooksByTagAndARowOpensTheDetail() {
        val host = show(BookKinds()).until("玄幻", "科幻", "都市", "青山行記", "劍與燈火")
        host.tap("科幻").until("星海餘燼")
        host.tap("玄幻").until("青山行記").tap("青山行記")
        host.until("林遠舟", "連載中 | 玄幻", "少年離開山村，一路向北尋找失蹤的師父。")
        assertFalse("更新時間未知" in host.texts())
        host.tap("相似小說").until("劍與燈火")
        // Registered only now, so it holds just the posts of the shelf and read buttons: 1002,
        // then 1001.
        val bus = Seen().also { EventBus.getDefault().register(it) }
        host.tap("加入書架").tap("閱讀")
        assertEquals(listOf(1002, 1001), bus.got.map { it.what })
        assertEquals("青山行記", (Dialogs.payload(bus.got[0]) as NetNovel).name)
        assertEquals("ReaderActivity", host.current.javaClass.simpleName)
        EventBus.getDefault().unregister(bus)
    }

    class Seen {
        val got = ArrayList<Message>()

        @Subscribe
        fun on(m: Message) {
            got += m
        }
    }

    @Test
    fun kindsPinAndRemoveWithReports() {
        val host = show(BookKinds()).until("都市")
        host.longPress("都市").choose("置頂此分類")
        // The pin is expected to move 都市 to the front of the stored sites.
        assertEquals("都市", ORMdb.get().loadSites()!!.first().title)
        host.longPress("科幻").choose("移除此分類").tap("OK")
        assertEquals(listOf("都市", "玄幻"), ORMdb.get().loadSites()!!.map { it.title })
        // Polls up to 50 times, each with 100 ms of looper time, until both report codes have
        // arrived; the list is read and copied under its own lock.
        repeat(50) { if (synchronized(AppRoutes.reports) { AppRoutes.reports.map { it.params["act"] } }.containsAll(listOf("5202", "5201"))) return; host.run(100) }
        throw AssertionError("no reports 5202, 5201")
    }

    @Test
    fun rankingsListTheBooksOfEachRank() {
        show(ClassicPage.of(ClassicPage.TOPS)).until("人氣榜", "完結榜", "星海餘燼", "青山行記", "劍與燈火")
            .tap("完結榜").until("雨巷舊事")
    }

    @Test
    fun siteCategoriesListTheSitesBooks() {
        val host = show(ClassicPage.of(ClassicPage.CLOUD)).until("書海", "小說站", "玄幻", "科幻", "青山行記").tap("科幻").until("星海餘燼")
        // A site with a group of kinds offers them in the category dialog.
        host.tap("小說站").until("+更多").tap("+更多").until("其他分類", "都市").tap("都市").until("雨巷舊事")
    }

    @Test
    fun sitesOpenOneSitesBrowserAndAPinReordersThem() {
        val host = show(ClassicPage.of(ClassicPage.SITES)).until("書海", "小說站")
        host.longPress("小說站").choose("置頂")
        // The pinned site is expected to come before 書海 in ORMdb's list.
        assertEquals(listOf("小說站", "書海"), ORMdb.get().getSites()!!.map { it.title })
        host.tap("書海").until("科幻", "青山行記")
        assertEquals(BookStree::class.java, host.current.javaClass)
        // Clicking fabb is expected to bring up a list with 切換網站 and the other site.
        host.current.findViewById<View>(org.fennorel.atomic.R.id.fabb).performClick()
        host.run(500).until("切換網站", "小說站").tap("小說站").run(2000)
        // Choosing a site is expected to give the browser that site's title.
        assertEquals("小說站", host.current.title)
    }

    /** A loading dialog on screen (a hidden one stays among the shown dialogs). */
    private fun Host.loading() = dialogs().any { it is ProgressDialog && it.window!!.decorView.visibility == View.VISIBLE }

    /**
     * Waits for the latest toast, then resets ShadowToast so that a later wait cannot match an old
     * toast.
     */
    private fun Host.toast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }.also { ShadowToast.reset() }

    @Test
    fun aPageWithNothingToShowEndsItsLoading() {
        // No sites to list, no ranks to show.
        StandIn.whileFailing("/cs/005.json") { show(ClassicPage.of(ClassicPage.SITES)).apply { until { !loading() } } }
        // Even with the route failing, each page must dismiss its loading dialog; a hidden
        // ProgressDialog counts as gone.
        StandIn.whileFailing("/webtop") { show(ClassicPage.of(ClassicPage.TOPS)).apply { until { !loading() } } }
    }

    @Test
    fun aFailedKindsOrBooksLoadSaysSoAndEndsItsLoading() {
        // The sites' categories and one site's browser: their kinds fail after the retries, then their books.
        val site = Site().apply { title = "書海"; tags = "1.json"; url = "https://www.shuhai.example" }
        // Each block covers two screens: the cloud page and a BookStree started for the site,
        // whose tags value 1.json matches the failing route.
        StandIn.whileFailing("/cs/1.json") {
            assertFalse(show(ClassicPage.of(ClassicPage.CLOUD)).toast("無法讀入檔案, 請檢查網路").loading())
            BookStree.start(AppContext.get(), site)
            // A new Host runs the looper and builds the started activity, and the toast it waits
            // for is global.
            assertFalse(Host().toast("無法讀入檔案, 請檢查網路").loading())
        }
        // Each screen is expected to show its own wording for the failed book load.
        StandIn.whileFailing("/tc") {
            assertFalse(show(ClassicPage.of(ClassicPage.CLOUD)).toast("讀入失敗~可以使用[網頁找書]試試").loading())
            BookStree.start(AppContext.get(), site)
            assertFalse(Host().toast("讀入失敗~請換成其它站(或進入網頁版)試試").loading())
        }
    }

    @Test
    fun aBookNoSourceHasEndsWithANotice() {
        // With the best source looked for, a detail that fails, a search that finds nothing, and the detail failing again.
        Setting.isAutoLoadBestSource = true
        // finally turns the setting off again so that other tests do not look for the best source.
        try {
            BookDetail.open(AppContext.get(), NetNovel(name = "無此書", url = "http://sto.book.com/sto/detail?id=9999"))
            Host().toast("無法讀入檔案, 請換成其它來源試試")
        } finally {
            Setting.isAutoLoadBestSource = false
        }
    }

    @Test
    fun viewsAttachedAgainKeepTheirOneLayout() {
        // A bare Activity, so each view is tested on its own.
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val box = FrameLayout(act).also { act.setContentView(it) }
        for (v in listOf(VBookCloud(act, true), VBookKind(act, true), VBookTops(act, true), VPlayList(act, true), VDetail(act, true), VMweb(act, true))) {
            box.addView(v)
            // A fresh Host only runs the looper; it has no activities.
            Host().run(300)
            box.removeView(v)
            box.addView(v)
            Host().run(300)
            // Attaching again must not inflate a second layout, so each view keeps exactly one
            // child.
            assertEquals(v.javaClass.simpleName, 1, v.childCount)
            box.removeView(v)
        }
    }

    @Test
    fun theMainScreensKindsAndBookListsShowAgainAfterOtherTabs() {
        // Full mode is turned on for MainActivity's pages and turned off again in finally.
        AppConfig.setFullUnlocked(true)
        try {
            val host = Host().start(MainActivity::class.java)
            val pager = host.find(ViewPager::class.java)!!
            // A page two tabs away loses its view; shown again, it has a new one.
            for ((tab, shown) in listOf(1 to "青山行記", 2 to "長篇推薦  (共2本)")) {
                pager.setCurrentItem(tab, false)
                host.until(shown)
                // ViewPager keeps one page on either side by default, so at item 5 the views of
                // tabs 1 and 2 are both destroyed.
                pager.setCurrentItem(5, false)
                host.run(300)
                pager.setCurrentItem(tab, false)
                host.until(shown)
            }
        } finally {
            AppConfig.setFullUnlocked(false)
        }
    }
}
