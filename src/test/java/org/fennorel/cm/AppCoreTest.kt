/*
 * Exercises the app core under Robolectric against the StandIn app server, started before each
 * test with a fixed host and version code 170: remote config commands, the branches of the update
 * dialog, the hidden unlock, feedback and reports, shelf backup and restore, and settings shared
 * with XStatus. Background work is awaited with until, which idles the main looper so posted
 * callbacks run and sleeps between checks. Dialog views are found by their text, and the
 * activities the app starts are read back from the application's shadow.
 */
package org.fennorel.cm

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.android.support.data.VName
import com.obviro.novel3.bean.Bookshelf
import com.vmi.reader.MainActivity
import com.vmi.reader.SplashActivity
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NewVersion
import org.fennorel.cm.m.Share
import org.fennorel.xcore.XStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppRoutes
import stubs.server.StandIn
import unnamed.AppConfig
import unnamed.ApkUpdater
import unnamed.AppSettings
import unnamed.Bootstrap
import unnamed.CacheManager
import java.io.File
import java.time.Duration

/** The app core against the stand-in's app server: config, update, unlock, feedback and reports, backup. */
@RunWith(RobolectricTestRunner::class)
class AppCoreTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Idling this looper runs whatever background work has posted to the main thread.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    @Before
    fun start() {
        StandIn.start()
        CEms.setHost("http://app.readerhub.example/")
        // With version 170 installed, the cached new-version key is nver170 and the server's offer
        // is 171.
        CEms.setVersionCode(170)
    }

    /**
     * Checks cond up to 100 times, idling the looper and sleeping 50 ms between tries, about five
     * seconds at most, then fails with what.
     */
    private fun until(what: String, cond: () -> Boolean) {
        repeat(100) {
            if (cond()) return
            main.idle()
            Thread.sleep(50)
        }
        fail(what)
    }

    /** The view showing text, in the given view or else in the shown dialogs, latest first (the discover tab shows its own). */
    private fun view(text: String, v: View? = null): View? =
        if (v == null) ShadowDialog.getShownDialogs().reversed().firstNotNullOfOrNull { view(text, it.window!!.decorView) }
        else if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { view(text, g.getChildAt(it)) } }

    /**
     * Clicks the matching view in the latest shown dialog, then idles the looper so its handlers
     * run; a missing view throws on the !! call.
     */
    private fun click(text: String) {
        view(text)!!.performClick()
        main.idle()
    }

    /**
     * Each call takes the next started activity off Robolectric's queue, so repeated calls see
     * later starts.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** Start-up's config fetch leaves the stand-in's new version in the cache (command 110). */
    private fun config() {
        Bootstrap.init(app)
        until("nver") { CacheManager.defaultInstance().getString("nver170") != null }
    }

    @Test
    fun remoteConfigCommands() {
        config()
        // The cached value is a NewVersion in JSON whose first name entry offers version 171.
        val nv = Gson().fromJson(CacheManager.defaultInstance().getString("nver170"), NewVersion::class.java)
        assertEquals(171, nv.name[0].v)
        assertFalse(AppConfig.isBlocked())
        // Command 110 stores the command's own JSON under zone z and key k; command 111 with
        // app_restrict true blocks the app.
        Reporter.getInstance().handleConfig("""[{"cmd":110,"zone":"z","key":"k"},{"cmd":111,"r":1,"kv":{"app_restrict":true}}]""")
        assertTrue(CacheManager.withId("z").getString("k")!!.contains("\"cmd\":110"))
        assertTrue(AppConfig.isBlocked())
        // The restart is posted, so the looper must run before SplashActivity can be seen as
        // started.
        main.idle()
        assertEquals(SplashActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun updateDialogBranches() {
        // Counts the calls of the check callbacks: declining the update calls it, while choices
        // that start another app do not.
        var done = 0
        // The offered version is the installed 170, so no dialog is shown and the callback runs at
        // once.
        KUtils.checkUpdate(app, NewVersion(name = listOf(VName("com.vmi.reader", 170)))) { done++ }
        assertEquals(1, done)
        config()
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // After the config, setting up MainActivity shows the update dialog for 1.7.1 on its own.
        assertNotNull(view("新版本 1.7.1"))
        ApkUpdater.checkUpdate(act) { done++ }
        click("稍後再說")
        assertEquals(2, done)
        // Declining records one postponement of version 171 in the cache.
        assertEquals(1, CacheManager.defaultInstance().getInt("com.vmi.reader_vutc_171"))
        val apk = File(Config.baseDir, "com.vmi.reader_171.apk")
        until("apk") { apk.length() > 1000000 }
        // The APK is over a million bytes and begins with the 18 characters of the package name, a
        // dash and 171 (14 plus 4), which marks it as the server's file.
        assertEquals("com.vmi.reader-171", String(apk.readBytes(), 0, 18))
        ApkUpdater.checkUpdate(act) { done++ }
        // A second check shows the dialog again; the Play choice opens the market link for the
        // package.
        click("從 Google Play 更新")
        assertEquals("market://details?id=com.vmi.reader", started().dataString)
        ApkUpdater.checkUpdate(act) { done++ }
        click("安裝新版本")
        // The install choice starts a view of the APK by its package-archive MIME type, and
        // neither choice calls back, so done stays 2.
        assertEquals("application/vnd.android.package-archive", started().type)
        assertEquals(2, done)
    }

    @Test
    fun unlockAfterEightQuickTaps() {
        KUI.showBlockedNotice(Robolectric.buildActivity(Activity::class.java).setup().get())
        val text = view("此內容暫不提供")!!
        // Seven taps leave the flag unset; the eighth sets it and turns on the full unlock.
        repeat(7) { text.performClick() }
        assertTrue(XStatus.isFlvUnset())
        text.performClick()
        assertFalse(XStatus.isFlvUnset())
        assertTrue(AppConfig.isFullUnlocked())
        click("OK")
        // Confirming restarts at SplashActivity after a delay, so two seconds of looper time are
        // run first.
        main.idleFor(Duration.ofSeconds(2))
        assertEquals(SplashActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun feedbackAndEveryReportFormReachTheStandIn() {
        KUI.showFeedback(Robolectric.buildActivity(Activity::class.java).setup().get(), 1, "翻頁卡住")
        click("送出")
        // The StandIn lists are filled from server threads, so each read locks on the list.
        until("feedback") { synchronized(AppRoutes.feedback) { AppRoutes.feedback.any { it["msg"] == "翻頁卡住" } } }
        // Waits until every given act has reached the server; acts are strings because they are
        // read from request parameters.
        fun sent(vararg acts: String) = until("reports") {
            synchronized(AppRoutes.reports) { AppRoutes.reports.mapNotNull { it.params["act"] }.containsAll(acts.toList()) }
        }
        val r = Reporter.getInstance()
        // Each report method sends its own act number, and all four are awaited together.
        r.sendReport(1, "{}")
        r.sendSerializableReport(2, "x")
        r.report(4, Bookshelf())
        r.reportJson(5, "{}")
        sent("1", "2", "4", "5")
        // getInstance(1) and withWatermark(1) are the senders expected to add wm=1, as the filter
        // below checks.
        Reporter.getInstance(1).sendReportMap(3, mapOf("a" to 1))
        sent("3")
        Reporter.withWatermark(1).sendReport("6", "{}")
        sent("6")
        val marked = synchronized(AppRoutes.reports) { AppRoutes.reports.filter { it.params["wm"] == "1" } }
        // Other tests' screens report too (the stand-in keeps every report): only the acts sent here count.
        assertEquals(listOf("3", "6"), marked.map { it.params["act"] }.filter { it in setOf("1", "2", "3", "4", "5", "6") })
    }

    @Test
    fun backupThenRestoreIntoAnEmptyDbGivesTheSameShelf() {
        // Seeds two favourites, one read-log row, a bookmark and a shared setting; all() flattens
        // them into strings so the state before and after can be compared in order.
        BookshelfSync("""[{"bookId":"a","title":"A","sort":1},{"bookId":"b","title":"B","sort":2,"isTop":true}]""")
        LogsSync("""[{"bookId":"_a","sort":5,"position":3}]""")
        ORMdb.instance().saveMark(Book().apply { bookId = "a"; position = 2 }, "c3")
        Share().apply { key = "fontSize"; value = "22" }.sync()
        val db = ORMdb.get()
        fun all() = db.bookshelf()!!.map { it.bookId + it.title } + db.readLog(50)!!.map { it.bookId + it.position } +
            db.marks()!!.map { it.id } + db.daos().shareDao.loadAll().map { it.key + it.value }
        val before = all()
        ORMTools.syncAll()
        // The upload is awaited by its four backup entries on the server.
        until("backup") { AppRoutes.backup.size == 4 }
        // Emptying every DAO leaves the restore nothing local to reuse.
        db.daos().allDaos.forEach { it.deleteAll() }
        assertTrue(all().isEmpty())
        ORMTools.downloadAll()
        // The restore must give the same rows in the same order.
        assertEquals(before, all())
        AppSettings.getInstance().load()
        // Reloading settings picks up the restored fontSize share as 22.
        assertEquals(22, Setting.fontSize)
        // Clears the PrefReader cache so the restored font size is not left in memory for the
        // tests that follow.
        PrefReader.cache.clear()
    }

    @Test
    fun settingsShareOneStoreWithXStatus() {
        assertEquals(0, Setting.globalFlip)
        XStatus.FLIPC = 3
        // Setting.globalFlip starts at 0 and follows a write to XStatus.FLIPC, so both read one
        // store.
        assertEquals(3, Setting.globalFlip)
    }
}
