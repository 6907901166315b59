/*
 * Every start runs the time check, and the check itself runs on its own thread.
 */
package com.obviro.novel3.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.obviro.novel3.utils.KHelper
import org.fennorel.cm.Setting
import kotlin.concurrent.thread

/**
 * Checks the shelf for new chapters (KHelper.checkBookUpdates saves what it finds), at most once
 * in Setting.checkUpTime seconds.
 */
class ChkService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Seconds are the unit of Setting's times here.
        val now = System.currentTimeMillis() / 1000
        if (now < Setting.nextCheckUpTime) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // This is set before the check starts, so a start during a running or failed check is
        // skipped. With checkUpTime 3600 at now 1000, the next check waits until 4600.
        Setting.nextCheckUpTime = now + Setting.checkUpTime
        thread {
            try {
                KHelper.checkBookUpdates(this)
            } finally {
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context) {
            ctx.startService(Intent(ctx, ChkService::class.java))
        }
    }
}
