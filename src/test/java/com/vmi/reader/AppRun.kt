/*
 * Runs the whole app under Robolectric on a 360x640dp xhdpi screen, with native graphics so that
 * the saved PNGs hold real drawing, and lets Host do the starting, looping and tapping.
 */
package com.vmi.reader

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandIn
import java.io.File

/**
 * README's start command runs this (not a test: surefire does not pick it up). It starts the
 * stand-in server before the application is created, then the app from its launcher, then taps
 * each text listed in target/taps.txt ("text*N": N quick taps), printing the texts on screen after
 * each step and saving a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppRun {
    @Test
    fun run() {
        // A missing file means no taps, and blank lines are skipped, so only the start and launch
        // screens are saved.
        val taps = File("target/taps.txt").takeIf { it.exists() }?.readLines()?.filter { it.isNotEmpty() } ?: emptyList()
        val host = Host().start(SplashActivity::class.java)
        show(host, 0, "start")
        host.run(5000)
        show(host, 1, "launched")
        taps.forEachIndexed { i, text ->
            // "text*N" taps text N times in quick succession
            host.tap(text.substringBeforeLast('*'), text.substringAfterLast('*', "1").toIntOrNull() ?: 1).run(3000)
            // Screens 00 and 01 are taken before any tap, so tap i is saved as number i + 2; the
            // first tap becomes 02.png.
            show(host, i + 2, "tap \"$text\"")
        }
    }

    companion object {
        /** Before the application is created, so that its start-up config reaches the stand-in. */
        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            StandIn.start()
        }
    }

    private fun show(host: Host, n: Int, step: String) {
        // Two digits keep the files in step order when sorted by name, e.g. step 3 becomes 03.png.
        val file = File("target/screens/%02d.png".format(n))
        host.shot(file)
        println("== $step: ${host.current.javaClass.simpleName} ($file)")
        host.texts().forEach { println("  $it") }
    }
}
