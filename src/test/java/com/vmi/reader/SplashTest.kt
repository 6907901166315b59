/*
 * Launches SplashActivity through Host and follows the storage-permission path: a grant enters
 * MainActivity and starts ChkService, a grant close to the periodic storage check still enters
 * only once, and a denial keeps the splash showing its retry dialog.
 */
package com.vmi.reader

import com.obviro.novel3.service.ChkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun launcherReachesMainScreenOnceStorageIsGranted() {
        val host = Host(grant = true).start(SplashActivity::class.java)
        assertTrue(host.texts().toString(), "小說閱讀" in host.texts())
        // After the tap, the 2000 ms run is when Host answers any permission request and builds
        // the activity that the splash starts.
        host.run(1000).tap("允許").run(2000)
        assertEquals(MainActivity::class.java, host.current.javaClass)
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(ChkService::class.java.name, service.component!!.className)
    }

    @Test
    fun aGrantJustBeforeTheNextStorageCheckEntersOnce() {
        // The splash checks storage at 0.6 s and every 3 s after; the grant enters 0.7 s after it comes.
        val host = Host(grant = true).start(SplashActivity::class.java)
        // After 3.3 s the grant lands about 0.3 s before the check at 3.6 s, while its own entry
        // comes 0.7 s later, so both paths find storage granted and only one may enter.
        host.run(3300).tap("允許").run(2000)
        assertEquals(1, host.activities.count { it is MainActivity })
    }

    @Test
    fun deniedStorageShowsTheRetryDialog() {
        val host = Host(grant = false).start(SplashActivity::class.java)
        host.run(1000).tap("允許").run(2000)
        assertEquals(SplashActivity::class.java, host.current.javaClass)
        assertTrue(host.texts().toString(), "無法儲存檔案" in host.texts())
        assertTrue(host.texts().toString(), "再次允許" in host.texts())
    }
}
