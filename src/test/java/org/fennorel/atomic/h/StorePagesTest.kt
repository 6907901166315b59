/*
 * Opens the book-list page (PlayList) and the category store (TagBooks) in WinActivity under
 * Robolectric, on data from the StandIn server, and checks tag filtering, sorting, opening a book
 * and the back steps. The Posted rule records the messages the screens post, so a test reads the
 * last one with a given code and unwraps its payload with Dialogs; code 100112 carries the
 * NetNovel of a book's detail. Host taps views by their text and polls until expected texts
 * appear.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.vmi.reader.Host
import com.vmi.reader.Posted
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.NetBookList
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.v.m.VBookListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import unnamed.Dialogs

/** The book lists and the category store page, shown in WinActivity, on the stand-in's data. (Kept out of src/test/java until issue 13's names come in.) */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StorePagesTest {
    /**
     * The get target puts the annotation on the public getter, since JUnit reads rules only from
     * public members and the Kotlin backing field is private.
     */
    @get:Rule
    val posted = Posted()
    private val host = Host()
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun bookListsByTagThenTheBooksOfOne() {
        WinActivity.showFragment(ctx, "書單", PlayList())
        // A list's label is its title, two spaces and its book count in brackets, and it must
        // match the shown text exactly.
        val rain = "雨天讀的書  (共2本)"
        val long = "長篇推薦  (共2本)"
        host.until(rain, long, "玄幻", "科幻", "都市")
        // A tag keeps the lists with a book of its kind.
        host.tap("科幻")
        // The lambda receives the shown texts: the long list must remain while the rainy-day list
        // is filtered out.
        host.until { long in it && rain !in it }
        host.tap(long)
        host.until("星海餘燼", "劍與燈火")
        // A book of the list, with no cover, opens its detail.
        val win = host.current
        host.tap("星海餘燼")
        // Tapping the book posts a detail message whose payload is the tapped NetNovel.
        assertEquals("星海餘燼", (Dialogs.payload(posted.last(100112)) as NetNovel).name)
        // Back goes from a list's books to the lists, then leaves.
        win.onBackPressed()
        // The first back leaves the list's books for the lists, so the window is still open.
        assertFalse(win.isFinishing)
        win.findViewById<View>(R.id.moreMenu).performClick()
        // Item id 0 of the more menu posts code 10032 with the NetBookList last opened, checked by
        // its title below.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(0, 0)
        assertEquals("長篇推薦", (posted.last(10032).obj as NetBookList).title)
        win.onBackPressed()
        // The second back leaves the lists and finishes the window.
        assertTrue(win.isFinishing)
    }

    @Test
    fun categoryStoreKindsSortsAndBooks() {
        TagBooks.create(ctx, Novaler.create3(0).getStoCatalogs()!![0], 1)
        // Kinds, sort orders and a first book all show before anything is tapped.
        host.until("玄幻", "科幻", "都市", "最新", "完結", "熱門", "星海餘燼")
        host.tap("玄幻")
        host.until("青山行記", "劍與燈火")
        // Hot first: the longer book leads.
        host.tap("熱門")
        // indexOf gives -1 for a missing text, so this holds only once both titles are shown and
        // the longer book comes first: a missing second title makes the range 0 until -1, which is
        // empty.
        host.until { it.indexOf("劍與燈火") in 0 until it.indexOf("青山行記") }
        // Detached and attached again, the list keeps its one layout.
        val list = host.find(VBookListView::class.java)!!
        (list.parent as ViewGroup).apply { removeView(list); addView(list) }
        // Removing and adding the list runs detach and attach again, and it must still hold one
        // child rather than a second layout.
        assertEquals(1, list.childCount)
        host.tap("青山行記")
        // The tapped store book posts its detail the same way a book of a list does.
        val detail = posted.last(100112)
        assertEquals("青山行記", (Dialogs.payload(detail) as NetNovel).name)
    }
}
