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

    @Test
    fun profileShowsTheBookFromItsSource() {
        val book = found()
        val intent = Intent(RuntimeEnvironment.getApplication(), BookDetailedActivity::class.java)
        IntentCarrier.getInstance().put(intent, book)
        val host = Host().apply { activities += Robolectric.buildActivity(BookDetailedActivity::class.java, intent).setup().get() }
        host.waitFor("白夜").waitFor("一盏灯").waitFor("共2章").waitFor("來源：")
    }
}
