/*
 * Activity that hosts one VMweb and gives it the url from the intent, its menu and the back key.
 * Opener only builds launch intents: openUrl, open and loadUrl are the same call, and create and
 * getInstance each return a new Opener for the context.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/**
 * The in-app web reader: hosts a VMweb on the page given by the intent's url. Back goes back in
 * the page history first.
 */
class MWebReader : AppCompatActivity() {
    lateinit var webView: VMweb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = VMweb(this)
        // The view is on screen before setupView, which looks its web frame up on this activity.
        setContentView(webView)
        // A missing url extra becomes an empty string, never null.
        webView.webSite = intent.getStringExtra(URL).orEmpty()
        webView.setupView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        webView.createMenu(menu, menuInflater)
        return true
    }

    /**
     * The view answers first; only items it leaves unhandled reach the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = webView.handleMenuItem(item) || super.onOptionsItemSelected(item)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!webView.goBack()) super.onBackPressed()
    }

    /** Opens pages in the web reader from ctx. */
    class Opener(private val ctx: Context) {
        /**
         * Starting from a context that is not an Activity needs NEW_TASK, or Android rejects the
         * launch.
         */
        fun openUrl(url: String) = ctx.startActivity(Intent(ctx, MWebReader::class.java).putExtra(URL, url)
            .apply { if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })

        fun open(url: String) = openUrl(url)

        fun loadUrl(url: String) = openUrl(url)
    }

    companion object {
        private const val URL = "url"

        fun create(ctx: Context) = Opener(ctx)

        fun getInstance(ctx: Context) = Opener(ctx)
    }
}
