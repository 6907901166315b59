/*
 * Runs helpers from several packages under Robolectric. The restart test writes a counter and
 * preference delegates, clears every in-memory cache and then reinitialises, so its values can
 * only come back from the preferences file. The band test sees what the spacing decoration would
 * paint through a divider that just records bounds.
 */
package org.fennorel.xcore

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dalnovan.zh.Xmks
import com.vmi.reader.App
import org.fennorel.cm.PrefReader
import org.fennorel.cm.TagView
import org.fennorel.cm.v.k.GridSpacingItemDecoration
import org.fennorel.reader.Page4View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun launchCounterAndSharedKeysSurviveARestart() {
        // Taken before the restart below, because the test expects XStatus.initialize to advance
        // the slot by exactly one from this value.
        val slot = XStatus.computeTimeSlot()
        XStatus.FLIPC = 4
        // The default is a non-empty list, so reading emptyList back after the restart shows that
        // a stored empty list is kept and not replaced by the default.
        var marks: List<String> by XSystemShared("marks", listOf("x"))
        marks = emptyList()
        // a restart leaves only what the preferences file holds
        XSystemShared.memoryCache.clear()
        XShared.cache.clear()
        PrefReader.cache.clear()
        // Called only after the caches are emptied; if any cache were still filled, the assertions
        // could pass on in-memory values alone.
        XStatus.initialize(app, App.APP_FOLDER)
        assertEquals(slot + 1, XStatus.computeTimeSlot())
        // Setting.globalFlip reads the same key through PrefReader
        val globalFlip: Int by PrefReader("gbflp", 0)
        assertEquals(4, globalFlip)
        assertEquals(emptyList<String>(), marks)
    }

    @Test
    fun chineseConversionsAndMd5() {
        assertEquals("簡體中文", toTraditionalChinese("简体中文"))
        assertEquals("书库", toSimplifiedChinese("書庫"))
        assertEquals("", toTraditionalChinese(null))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".md5Hash())
    }

    @Test
    fun signedQueryIsSortedAndSkipsEmptyValuesAndSign() {
        // The keys arrive out of order, with an empty value for c and a sign of their own. The
        // expected query lists a then b, drops c, encodes the space as +, and ends with a computed
        // sign in place of z.
        val query = Xmks.buildSignedQuery(mapOf("b" to "2", "sign" to "z", "c" to "", "a" to "x y"))
        assertEquals("a=x+y&b=2&sign=0793d3df97894b6709510bd9db9ffd95", query)
    }

    @Test
    fun tagMaskMakesTidTheTagAndTextIsWhite() {
        // The test expects the second constructor argument, 7, to become the view's tag.
        val tag = TagView(app, 7, "tag", 0, "item", 16, null)
        assertEquals(7, tag.tag)
        assertEquals(Color.WHITE, tag.currentTextColor)
    }

    @Test
    fun pagerTapWithinTenPixelsIsAClick() {
        val pager = Page4View(app)
        FrameLayout(app).addView(pager)
        var clicks = 0
        pager.setOnClickAction { clicks++ }
        fun touch(action: Int, x: Float) =
            pager.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50f, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        // The first tap moves 5 pixels, inside the ten-pixel limit, and counts as a click. The
        // second moves 50 pixels and must not, so there is one click in all.
        touch(MotionEvent.ACTION_UP, 105f)
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 150f)
        assertEquals(1, clicks)
    }

    /** The bands GridSpacingItemDecoration(10) paints over nine 50-tall items in a 300 x 1000 list. */
    private fun bands(manager: RecyclerView.LayoutManager, mode: Int = 0): List<Rect> {
        val rects = ArrayList<Rect>()
        val list = RecyclerView(app).apply {
            layoutManager = manager
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 9
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    View(app).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50) }) {}
            }
        }
        val decoration = GridSpacingItemDecoration(10).apply {
            this.mode = mode
            // Records each band's bounds instead of painting it, so the list holds exactly what
            // the decoration would draw.
            divider = object : ColorDrawable() { override fun draw(canvas: Canvas) { rects += Rect(bounds) } }
        }
        list.addItemDecoration(decoration)
        // The exact measure and layout place the nine children, so their bounds exist when onDraw
        // runs.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 1000)
        decoration.onDraw(Canvas(), list, RecyclerView.State())
        return rects
    }

    @Test
    fun spacingBandsLieAlongTheListAndInsideIt() {
        // a vertical list is banded under its items, across its width
        assertEquals(List(9) { 300 }, bands(LinearLayoutManager(app)).map { it.width() })
        // three columns: the last column has no band at its right, and no band runs past the list
        val leading = bands(GridLayoutManager(app, 3))
        // Nine items in three columns make three rows. Each row's first two columns get a band at
        // their right, so 2 × 3 = 6 bands are taller than they are wide.
        assertEquals(6, leading.count { it.height() > it.width() })
        assertTrue(leading.toString(), leading.all { it.right <= 300 })
        val all = bands(GridLayoutManager(app, 3), 1)
        assertTrue(all.toString(), all.all { it.right <= 300 })
        // A staggered grid is expected to get no bands at all.
        assertEquals(emptyList<Rect>(), bands(StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)))
    }
}
