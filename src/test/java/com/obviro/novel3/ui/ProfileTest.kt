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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.StandIn
import unnamed.AppConfig
import unnamed.Book2
import unnamed.IntentCarrier
import unnamed.BookshelfDb
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileTest {
    @Before
    fun setUp() {
        StandIn.start()
        ShadowChoreographer.setPaused(true)
        AppConfig.setFullUnlocked(true)
    }

    private fun found(): Book2 = runBlocking { NSource.getSourceById(5).search(1, "剑与灯火", "白夜").first().first() }

    private fun Host.waitFor(text: String): Host = apply {
        for (i in 0 until 100) if (texts().any { text in it }) return this else { run(200); Thread.sleep(100) }
        throw AssertionError("no \"$text\": ${texts()}")
    }

    /** Taps the Compose text (its nearest clickable node). */
    private fun Host.click(text: String): Host = apply {
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text }) n
            else n.children.firstNotNullOfOrNull(::find)
        fun root(v: View): SemanticsNode? = (v as? ViewRootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let(::find)
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        var node = root(current.window.decorView) ?: throw AssertionError("no \"$text\": ${texts()}")
        while (SemanticsActions.OnClick !in node.config) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun profile(book: Book2): Host {
        val intent = Intent(RuntimeEnvironment.getApplication(), BookDetailedActivity::class.java)
        IntentCarrier.getInstance().put(intent, book)
        return Host().apply { activities += Robolectric.buildActivity(BookDetailedActivity::class.java, intent).setup().get() }
    }

    @Test
    fun favouriteAddsToAndRemovesFromTheShelf() {
        val book = found()
        val host = profile(book).waitFor("共2章").click("收藏").waitFor("移出")
        assertNotNull(BookshelfDb.getInstance().getById(book.resid))
        host.click("移出").waitFor("收藏")
        assertNull(BookshelfDb.getInstance().getById(book.resid))
    }

    @Test
    fun profileShowsTheBookFromItsSource() {
        profile(found()).waitFor("白夜").waitFor("一盏灯").waitFor("共2章").waitFor("來源：")
    }
}
