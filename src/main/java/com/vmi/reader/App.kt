/*
 * At process start, calls KHelper's SDK setup, then its bookshelf migration. It then registers
 * KHelper on the default EventBus unless it is already registered, so it is never registered
 * twice.
 */
package com.vmi.reader

import android.app.Application
import com.obviro.novel3.utils.KHelper
import unnamed.EventBus

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        KHelper.initSdk(this)
        KHelper.migrateBookshelfStatus()
        EventBus.getDefault().let { if (!it.isRegistered(KHelper)) it.register(KHelper) }
    }

    companion object {
        /** The app's folder in shared storage: the one XStatus keeps its files in. */
        const val APP_FOLDER = KHelper.appKey
    }
}
