package org.fennorel.xcore

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.dalnovan.zh.Xmks
import com.vmi.reader.App
import org.fennorel.cm.PrefReader
import org.fennorel.cm.TagView
import org.fennorel.reader.Page4View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.Function1

@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun launchCounterAndSharedKeysSurviveARestart() {
        val slot = XStatus.computeTimeSlot()
        XStatus.FLIPC = 4
        // a restart leaves only what the preferences file holds
        XShared.cache.clear()
        PrefReader.cache.clear()
        XStatus.initialize(app, App.APP_FOLDER)
        assertEquals(slot + 1, XStatus.computeTimeSlot())
        // Setting.globalFlip reads the same key through PrefReader
        val globalFlip: Int by PrefReader("gbflp", 0)
        assertEquals(4, globalFlip)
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
        val query = Xmks.buildSignedQuery(mapOf("b" to "2", "sign" to "z", "c" to "", "a" to "x y"))
        assertEquals("a=x+y&b=2&sign=0793d3df97894b6709510bd9db9ffd95", query)
    }

    @Test
    fun tagMaskMakesTidTheTagAndTextIsWhite() {
        val tag = TagView(app, 7, "tag", 0, "item", 16, null)
        assertEquals(7, tag.tag)
        assertEquals(Color.WHITE, tag.currentTextColor)
    }

    @Test
    fun pagerTapWithinTenPixelsIsAClick() {
        val pager = Page4View(app)
        FrameLayout(app).addView(pager)
        var clicks = 0
        pager.setOnClickAction(Function1 { clicks++ })
        fun touch(action: Int, x: Float) =
            pager.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50f, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 105f)
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 150f)
        assertEquals(1, clicks)
    }
}
