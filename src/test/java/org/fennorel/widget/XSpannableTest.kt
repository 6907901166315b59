/*
 * Checks under Robolectric that a TextView shows each mention replaced in place: a bare @x by a
 * fixed label, and @題::y by only 題.
 */
package org.fennorel.widget

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XSpannableTest {
    @Test
    fun eachMentionBecomesOneLinkInPlace() {
        val tv = TextView(RuntimeEnvironment.getApplication())
        XSpannable().parseTags("a @x b @題::y c").applyTo(tv)
        assertEquals("a 「按此檢視」 b 題 c", tv.text.toString())
    }
}
