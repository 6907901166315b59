/*
 * Fills in the Splash base class's hooks: the logo and title resources, the check and request for
 * storage write permission, the folder key from App, and a start of MainActivity on exit.
 */
package com.vmi.reader

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import org.fennorel.widget.Splash

/** The launcher: logo, title and the storage check, then the main screen. */
class SplashActivity : Splash() {
    override fun hasStoragePermission(): Boolean =
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    override fun getLogoResId(): Int = R.drawable.logo

    override fun getTitleResId(): Int = R.string.app_name

    override fun getAppVid(): String = App.APP_FOLDER

    override fun askPermissions(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    override fun onExit() {
        // Only starts MainActivity. This activity is not finished here.
        startActivity(Intent(this, MainActivity::class.java))
    }
}
