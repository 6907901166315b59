package com.vmi.reader

import android.app.Application
import org.fennorel.xcore.XStatus

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        XStatus.initialize(this, APP_FOLDER)
    }

    companion object {
        /** The app's folder in shared storage. */
        const val APP_FOLDER = "VmiReader"
    }
}
