/*
 * Activity that hosts one VStree and passes its menu callbacks to it. onCreate sets the view's
 * context and site before placing it, and only then runs initViews and loadCategories. start puts
 * the Site into the intent as a Serializable extra, which onCreate casts back.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import org.fennorel.cm.m.Site

/** One site's browser: a VStree on the site it is started with; its sheet switches to another site. */
class BookStree : AppCompatActivity() {
    private lateinit var tree: VStree

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tree = VStree(this)
        tree.ctx = this
        // as? turns a missing or foreign extra into a null site instead of a ClassCastException.
        tree.site = intent.getSerializableExtra(SITE) as? Site
        setContentView(tree)
        tree.initViews()
        tree.loadCategories()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        tree.addMenuItems(menu, menuInflater)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        tree.handleMenuItem(item)
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val SITE = "site"

        fun start(ctx: Context, site: Site) = ctx.startActivity(Intent(ctx, BookStree::class.java).putExtra(SITE, site).apply {
            if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
