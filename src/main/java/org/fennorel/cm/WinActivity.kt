/*
 * Activity that shows a Fragment passed through a static map. start parks the Args under a fresh
 * number and puts only that number in the intent. onCreate removes the entry, so each launch uses
 * its Args once and the fragment never passes through a Bundle.
 */
package org.fennorel.cm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Shows one fragment under its title. As a pager would, it tells the fragment it is visible (the
 * pages load from setUserVisibleHint); a fragment can take the back key as BackPressListener.
 */
class WinActivity : AppCompatActivity() {
    interface BackPressListener {
        fun onBackPressed(): Boolean
    }

    /** type: the caller's kind of page; every kind is shown the same way. */
    class Args(val type: Int, val title: String, val fragment: Fragment)

    private var backPressListener: BackPressListener? = null

    fun setBackPressListener(listener: BackPressListener) {
        backPressListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is handed over in memory; a recreated window has none and closes.
        val args = pending.remove(intent.getIntExtra(KEY, 0)) ?: return finish()
        title = args.title
        val frame = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(frame)
        // commitNow attaches the fragment at once, so it is in place before the posted visibility
        // call.
        supportFragmentManager.beginTransaction().replace(frame.id, args.fragment).commitNow()
        // Posted to the main looper, so it runs after onCreate has returned.
        @Suppress("DEPRECATION")
        Handler(Looper.getMainLooper()).post { args.fragment.userVisibleHint = true }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The listener gets the key first; with no listener, or with a false answer, the activity
        // handles it.
        @Suppress("DEPRECATION")
        if (backPressListener?.onBackPressed() != true) super.onBackPressed()
    }

    companion object {
        private const val KEY = "win"
        private val pending = HashMap<Int, Args>()
        private var last = 0

        fun showFragment(ctx: Context, title: String, fragment: Fragment) = start(ctx, Args(0, title, fragment))

        fun start(ctx: Context, args: Args) {
            // last only grows, so each start gets a key not in the map; two quick starts use 1 and
            // 2.
            pending[++last] = args
            ctx.startActivity(Intent(ctx, WinActivity::class.java).putExtra(KEY, last).apply {
                if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
