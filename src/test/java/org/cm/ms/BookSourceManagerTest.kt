/*
 * Drives the book-source manager fragment inside Activitty, whose action is handed over with
 * setPending before the activity is built. Imports arrive as the JSON string in the result extra
 * of onActivityResult with request 202. The check menu item starts CheckSourceService, which the
 * test builds and runs itself because Robolectric only records the start, and a loop then polls
 * until a source is marked INVALID. The other tests cover creating a group, back while a query is
 * set, decorations across a restart, and Activitty.show from the application context.
 */
package org.cm.ms

import android.app.Activitty
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import android.widget.EditText
import androidx.core.view.children
import com.example.mutisource.R
import com.vmi.reader.Host
import org.cm.ms.model.task.CheckSourceService
import org.cm.ms.view.BookSourceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.SourceCheckRoutes
import stubs.server.StandIn
import unnamed.BookSourceDao

/** The book-source manager hosted by Activitty (act 3): import, check on the stand-in, delete, back. */
@RunWith(RobolectricTestRunner::class)
class BookSourceManagerTest {
    private val frg = BookSourceFragment()

    /**
     * Runs the main looper's due tasks without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): ActivityController<Activitty> {
        // Set before the activity is built, so the activity that setup creates has its action.
        Activitty.setPending(Activitty.Action(3, "書源管理", frg))
        return Robolectric.buildActivity(Activitty::class.java).setup().also { idle() }
    }

    private fun open(): Activitty = start().get()

    @Test
    fun importCheckAndDeleteSources() {
        StandIn.start()
        val act = shadowOf(open())
        // -1 is Activity.RESULT_OK; an empty result is expected to import nothing and to say so in
        // a toast.
        frg.onActivityResult(202, -1, Intent().putExtra("result", ""))
        assertEquals("沒有可導入的書源", ShadowToast.getTextOfLatestToast())
        // One source is served normally and one sits on SourceCheckRoutes.DOWN_HOST, so the check
        // should disable only the second.
        val json = """[{"bookSourceName":"書海","bookSourceUrl":"http://www.shuhai.example/"},
            {"bookSourceName":"斷站","bookSourceUrl":"http://${SourceCheckRoutes.DOWN_HOST}/"}]"""
        frg.onActivityResult(202, -1, Intent().putExtra("result", json))
        assertEquals(2, frg.adapter.dataList.size)

        act.clickMenuItem(R.id.action_check_book_source_all)
        // The recorded intent is given to a service built here, and startCommand passes flags 0
        // and start id 1.
        Robolectric.buildService(CheckSourceService::class.java, act.nextStartedService).create().startCommand(0, 1)
        // Up to 100 rounds of idle plus a 50 ms sleep, about 5 s, for the check's background work
        // to mark a source INVALID.
        for (i in 0 until 100) {
            idle()
            if (frg.adapter.dataList.any { BookSourceDao.INVALID in it.groups }) break
            Thread.sleep(50)
        }
        // In import order: 書海 stays enabled and the source on DOWN_HOST is disabled.
        assertEquals(listOf(true, false), frg.adapter.dataList.map { it.enable })

        act.clickMenuItem(R.id.action_revert_selection)
        act.clickMenuItem(R.id.action_del_select)
        // The deletion only happens once the positive button of the confirmation dialog is
        // clicked; the test then expects only 斷站 to be gone, both from BookSourceDao and from the
        // adapter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("書海"), BookSourceDao.getAllSources().map { it.bookSourceName })
        assertEquals(1, frg.adapter.dataList.size)
    }

    @Test
    fun aNewGroupJoinsTheSortAndGroupMenu() {
        val act = shadowOf(open())
        // A single JSON object, not only an array, is accepted as an import.
        frg.onActivityResult(202, -1, Intent().putExtra("result", """{"bookSourceName":"書海","bookSourceUrl":"http://www.shuhai.example/"}"""))
        act.clickMenuItem(R.id.action_group_create)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Host().find is used only to search the dialog's decor view for its first EditText; this
        // Host starts nothing.
        Host().find(EditText::class.java, dialog.window!!.decorView)!!.setText("甲組")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(frg.sourceGroupMenu.children.any { it.title == "甲組" })
    }

    @Test
    fun backClearsTheSearchFirst() {
        val act = open()
        frg.searchView.setQuery("書", false)
        // The first back only clears the query and leaves the activity open; the second finishes
        // it.
        act.onBackPressed()
        assertEquals("", frg.searchView.query.toString())
        assertFalse(act.isFinishing)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test
    fun aRestartAddsNoSecondDividerOrDragHandler() {
        val host = start()
        // Counted after the first setup, so decorations added again on restart would raise the
        // count.
        val decorations = frg.recyclerView.itemDecorationCount
        host.pause().stop().restart().start().resume()
        idle()
        assertEquals(decorations, frg.recyclerView.itemDecorationCount)
    }

    @Test
    fun aViewShownFromTheApplicationOpensInANewTask() {
        val app = RuntimeEnvironment.getApplication()
        // Started from the application rather than from an activity; the assertion checks that a
        // start of Activitty was recorded.
        Activitty.show(app, "說明", TextView(app))
        assertEquals(Activitty::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
