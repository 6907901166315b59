/*
 * Shows a full-screen splash with an optional logo and a title, then makes sure the app can write
 * to external storage before handing off through onExit. onCreate builds the layout and starts
 * setup after 600 ms, and setup then polls every 3 seconds, shows the intro dialog at most once
 * per state reset, and exits as soon as access is seen. The dialog's button requests the
 * permissions, and onRequestPermissionsResult either checks again after a delay or shows the
 * denial dialog, which can request again or open the app's system settings. The private state
 * field ties these paths together so no poll or delayed check acts after exit.
 */
package org.fennorel.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import unnamed.ContentViewBuilder

/**
 * Subclasses supply the permission check, the resources, the app directory name, the permission
 * request itself and the exit action.
 */
abstract class Splash : Activity() {

    abstract fun hasStoragePermission(): Boolean

    abstract fun getLogoResId(): Int

    abstract fun getTitleResId(): Int

    abstract fun getAppVid(): String

    abstract fun askPermissions(permissions: Array<String>, requestCode: Int);


    abstract fun onExit()


    /**
     * Set when permissions are requested; showTipsAfterDelay measures how quickly a denial came
     * back after it.
     */
    var startTime: Long = 0

    /**
     * 1 until the intro dialog is shown, 0 after it, -1 once the splash has exited; a negative
     * value stops setup's polling and checkAndEnter.
     */
    private var state = 1

    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private val requestCode = 9006

    private val permissions: Array<String> = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun checkAndEnter() {
        // A setup poll may have exited already while the grant's delay ran.
        if (state < 0) return
        if (canUseExternalStorage(this)) {
            exitSplash();
        } else {
            showTipsWin()
        }
    }

    /**
     * onExit runs before finish, and setting state to -1 makes any pending setup poll or delayed
     * checkAndEnter return without acting.
     */
    fun exitSplash() {
        onExit()
        this.finish()
        this.state = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        buildLayout(getTitleResId(), getLogoResId())

        // Delays setup by 600 ms so the splash shows before any dialog.
        Handler().postDelayed({
            setup()
        }, 600)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            var allGranted: Boolean = true
            for (r in permissions.indices) {
                // Any negative result, meaning denied, fails the whole grant.
                if (grantResults[r] < 0) {
                    allGranted = false
                }
            }
            if (allGranted) {
                // After a full grant, waits 700 ms before checking the storage directory.
                Handler().postDelayed({
                    checkAndEnter()
                }, 700)
            } else {
                showTipsAfterDelay()
            }
        }
    }

    fun showTipsAfterDelay() {
        // True when the denial came back less than 600 ms after the request, which adds a settings
        // hint and a settings button to the denial dialog.
        val deny_tap_quick: Boolean = 600 > (System.currentTimeMillis() - this.startTime);
        showTipsWin(deny_tap_quick);
    }

    fun requestStoragePermissions() {
        startTime = System.currentTimeMillis()
        askPermissions(permissions, requestCode)
    }

    fun setup() {
        if (state < 0) {
            return
        }
        // Exits on the first poll that sees access, whether it was granted in a dialog or in
        // system settings.
        if (hasStorageAccess()) {
            exitSplash()
            return
        }
        // Only state 1 shows the intro dialog, so repeated polls don't stack dialogs; the settings
        // button sets state back to 1, so the dialog shows again if access is still missing after
        // a return from settings.
        if (1 == state) {
            //check_once
            this.state = 0
            AlertDialogX(this@Splash, false).title("儲存檔案").message("請允許本程式在手機上儲存小說檔案，否則程式將無法正常使用")
                .positiveButton("允許") {
                    requestStoragePermissions()
                }
                .show()
        }
        // Keeps polling every 3 seconds until exitSplash makes state negative.
        Handler().postDelayed({
            setup()
        }, 3000)
    }

    fun showTipsWin(deny_tap_quick: Boolean = false) {
        val tips: String
        if (deny_tap_quick) {
            tips = "\n\n或者可以進入[系統設定]，點開[許可權]修改"
        } else {
            tips = ""
        }
        val alert = AlertDialogX(this@Splash, false).title("無法儲存檔案").message("無法在手機上儲存小說檔案，程式不能正常使用" + tips)
            .positiveButton("再次允許") {
                setState(0)
                requestStoragePermissions()
            }
        // True only when the hint was added, since tips is otherwise empty.
        if (tips.length > 5) {
            alert.negativeButton("進入系統設定") {
                setState(1);
                // Opens this app's details page in system settings, addressed by a package URI.
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.fromParts("package", this@Splash.getPackageName(), null)
                    this@Splash.startActivity(this)
                }
            }
        }
        alert.show()
    }

    fun buildLayout(strResId: Int, logoId: Int) {
        var builder = ContentViewBuilder.Builder(this)
            .fullScreen()
            .center()
        // A logo id of 0 means no logo is shown.
        if (logoId != 0) {
            var imgview = ImageView(this)
            imgview.setImageResource(logoId)
            builder.addView(imgview)
        }

        //create a TextView and add it to builder
        val textView: TextView = TextView(this).apply {
            setText(strResId)
            textSize = 24f
        }
        builder.addView(textView)

        val contentView = builder.build()
        contentView.setBackgroundColor(Color.LTGRAY)
        setContentView(contentView)
    }


    fun prepareStorageDir(ctx: Context, appvid: String): Boolean {
        if (hasStorageAccess()) {
            // Non-emulated external storage counts as usable without further checks.
            if (!Environment.isExternalStorageEmulated()) {
                return true
            }
            val root: File? = ctx.getExternalCacheDir();
            if (root == null) {
                return false
            }
            //create the app directory if it is missing
            val approotdir: File = File(Environment.getExternalStorageDirectory(), appvid)
            if (!approotdir.exists()) {
                approotdir.mkdirs()
                // The directory is opened for reading and writing by all users only when this call
                // created it.
                if (approotdir.exists()) {
                    approotdir.setReadable(true, false)
                    approotdir.setWritable(true, false)
                }
            }
            // On Android Q or later the result doesn't depend on whether the directory exists or
            // is writable.
            if (isAndroidQOrLater()) {
                return true
            }
            return approotdir.exists() && approotdir.canWrite()
        }
        return false;
    }

    fun canUseExternalStorage(ctx: Context): Boolean {
        try {
            // Any exception from the directory checks counts as no usable storage.
            return prepareStorageDir(ctx, getAppVid())
        } catch (e: Exception) {
            return false;
        }
    }

    fun hasStorageAccess(): Boolean {
        // Only above Lollipop is the subclass asked; older versions always report access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return hasStoragePermission();
        }
        return true;
    }

    fun isAndroidQOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    fun setState(value: Int) {
        this.state = value
    }
}
