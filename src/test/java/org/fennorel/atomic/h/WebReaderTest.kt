/*
 * Checks MWebReader, the in-app browser, against the StandIn sites under Robolectric. A link is
 * handed to the WebView's webViewClient through shouldOverrideUrlLoading, which makes the reader
 * look the page's novel up in the background; the floating button shows only once a novel is
 * found, a click posts its detail and a long click posts the novel under code 1002. Keeping a page
 * posts a string of a kind number (1 for the site, 2 for a page), a name, the url and the site
 * name, joined by @, and the bookmark menu's texts show what can be kept.
 */
package org.fennorel.atomic.h

import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.vmi.reader.Host
import com.vmi.reader.Posted
import org.fennorel.atomic.R
import org.fennorel.cm.m.NetNovel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Dialogs

/** The web reader on the stand-in's sites: novel pages found, opened, kept on the shelf, bookmarked. */
@RunWith(RobolectricTestRunner::class)
class WebReaderTest {
    @get:Rule
    val posted = Posted()
    private val host = Host()

    private fun bookmarks(): List<String> {
        // Clicks the menu item with id 4, which lists the bookmark choices, then lets the menu lay
        // out before its texts are read.
        shadowOf(host.current).clickMenuItem(4)
        return host.run(300).texts()
    }

    @Test
    fun novelPagesAreFoundAndKept() {
        MWebReader.create(ApplicationProvider.getApplicationContext()).openUrl("https://www.shuhai.example/")
        val reader = host.run(300).current as MWebReader
        val page = host.find(WebView::class.java)!!
        val fab = reader.findViewById<FloatingActionButton>(R.id.fab)
        // Robolectric's WebView renders nothing, so the load is checked on its shadow by the last
        // url given to it.
        assertEquals("https://www.shuhai.example/", shadowOf(page).lastLoadedUrl)
        host.until { reader.title == "書海" }
        // The site's home page is no novel's: no button, and only the site and page to keep.
        assertEquals(View.GONE, fab.visibility)
        assertFalse(bookmarks().any { it.startsWith("收藏小說") })
        host.tap("收藏本站")
        // Keeping the site posts kind 1 with the site name both as the name and as the site.
        assertEquals("1@書海@https://www.shuhai.example/@書海", posted.all.last().obj)

        // A link to a book's contents page: its novel is looked up and offered.
        page.webViewClient.shouldOverrideUrlLoading(page, "https://www.shuhai.example/book/1002/")
        // Since this WebView loads nothing, the book link was given straight to its client as a
        // navigation would be; the button shows once the lookup has found the novel.
        host.until { fab.visibility == View.VISIBLE }
        fab.performClick()
        val detail = posted.last(100112)
        // Reaching the lambda throws and fails the test, so the detail must carry the reader as
        // its context.
        assertEquals(reader, Dialogs.context(detail) { throw AssertionError() })
        // The expected novel holds only its name and the book page's url.
        assertEquals(NetNovel(name = "星海餘燼", url = "https://www.shuhai.example/book/1002/"), Dialogs.payload(detail))
        fab.performLongClick()
        assertEquals("星海餘燼", (posted.last(1002).obj as NetNovel).name)
        // Once a novel is known, the bookmark menu offers to keep it by name.
        assertEquals("收藏小說: 星海餘燼", bookmarks().first { it.startsWith("收藏小說") })
        host.tap("收藏本頁")
        // Keeping the page posts kind 2 with the novel's name and the book page's url.
        assertEquals("2@星海餘燼@https://www.shuhai.example/book/1002/@書海", posted.all.last().obj)
    }

    @Test
    fun aLookupForAPageLeftIsDropped() {
        MWebReader.create(ApplicationProvider.getApplicationContext()).openUrl("https://www.shuhai.example/")
        val reader = host.run(300).current as MWebReader
        val page = host.find(WebView::class.java)!!
        // The book page's novel is looked up while the reader goes on to the site's home page.
        page.webViewClient.shouldOverrideUrlLoading(page, "https://www.shuhai.example/book/1002/")
        // The real sleep lets the background lookup for the book page get under way before the
        // reader moves on to the home page.
        Thread.sleep(1000)
        page.webViewClient.shouldOverrideUrlLoading(page, "https://www.shuhai.example/")
        host.run(1000)
        // Once the lookup has answered, the reader is on a page with no novel, so no button and no
        // novel bookmark may show.
        assertEquals(View.GONE, reader.findViewById<FloatingActionButton>(R.id.fab).visibility)
        assertFalse(bookmarks().any { it.startsWith("收藏小說") })
    }
}
