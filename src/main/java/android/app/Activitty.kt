/*
 * Hosts a caller-supplied view or fragment in one activity, configured by a static pending Action
 * that callers store before starting it. Starter.show and Launcher.launch both store the Action in
 * the companion and then start the activity. onCreate reads that Action to pick layout, theme,
 * orientation and content, then clears it. Because the slot is shared and static, the last
 * setPending before onCreate is the one used. Back presses go first to a registered BackHandler,
 * then to the hosted fragment, then to the platform.
 */
package android.app

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.fennorel.xcore.R
import unnamed.Callbacks
import unnamed.MenuItems

class Activitty : Activity() {
    companion object Starter {
        private var pendingAction: Action? = null

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK only when external is true, which the platform requires when
         * starting an activity from a non-Activity context.
         */
        fun createIntent(ctx: Context, external: Boolean): Intent {
            val action = Intent(ctx, Activitty::class.java)
            if (external) {
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return action
        }

        /**
         * Uses act 1, so the view becomes the whole content view; external comes from the context
         * type, so an application context gets the new-task flag while an Activity does not.
         */
        fun show(ctx: Context, title: String, view: View) {
            val action = Action(1, title, view)
            setPending(action)
            ctx.startActivity(createIntent(ctx, ctx !is Activity))
        }

        /**
         * Overwrites any earlier pending Action without starting anything; the next onCreate
         * consumes it.
         */
        fun setPending(action: Action) {
            pendingAction = action
        }
    }

    // act: 1 shows the view as content, 2 places the view in the dialog frame,
    // 3 places the fragment in the dialog frame
    data class Action(
        var act: Int,
        val title: String,
        var view: Any,
        val thread: Boolean = false,
        val theme: Resources.Theme? = null,
        val themeRes: Int = 0,
        val layoutRes: Int = 0,
        val layoutInit: Callbacks.ResultListener? = null,
        val orientation: Int = 1
    )

    /**
     * Set only for act 3; onBackPressed forwards back presses to it.
     */
    var fragment: Fragment? = null

    private var backHandler: BackHandler? = null

    interface BackHandler {
        fun onBackPressed(): Boolean
    }

    fun setBackHandler(cb: BackHandler) {
        backHandler = cb
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Default layout for acts 2 and 3, replaced only when layoutRes is positive.
        var layout = R.layout.dialog
        if (pendingAction != null) {
            if (pendingAction!!.layoutRes > 0) {
                layout = pendingAction!!.layoutRes
            }
            // A positive themeRes wins; when theme is non-null and themeRes is not positive,
            // setTheme is not called at all.
            if (pendingAction!!.themeRes > 0) {
                setTheme(pendingAction!!.themeRes)
            } else if (pendingAction!!.theme == null) {
                setTheme(android.R.style.ThemeOverlay_Material_ActionBar)
            }
            // Any orientation other than 1 or 2 follows the sensor.
            if (1 == pendingAction!!.orientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else if (2 == pendingAction!!.orientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
            // Any other act value, such as the 0 a fresh Launcher starts with, sets no content.
            when (pendingAction!!.act) {
                1 -> {
                    title = pendingAction!!.title
                    setContentView(pendingAction!!.view as View)
                }
                2 -> {
                    title = pendingAction!!.title
                    setContentView(layout)
                    // The layout must contain a FrameLayout with id dialogframe; the !! throws if
                    // it is absent.
                    val list: ViewGroup = findViewById<FrameLayout>(R.id.dialogframe)!!
                    list.addView(pendingAction!!.view as View)
                }
                3 -> {
                    title = pendingAction!!.title
                    setContentView(layout)
                    // Runs after setContentView, so it can reach the inflated views, and before
                    // the fragment is attached.
                    if (pendingAction!!.layoutInit != null) {
                        pendingAction!!.layoutInit!!.onResult(this)
                    }
                    val frg = pendingAction!!.view as Fragment
                    fragment = frg
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.dialogframe, frg)
                    transaction.commit()
                    // Posted so the visibility hint is set on a later pass of the message loop,
                    // after onCreate has returned.
                    Handler().post {
                        frg.userVisibleHint = true
                    }
                }
            }
        }
        // Cleared even when no act matched, so a later instance does not reuse this Action.
        pendingAction = null
    }

    /**
     * Builds an Action step by step, starting from act 0 with an empty title; withView switches it
     * to act 1.
     */
    class Launcher(val context: Context) {
        var action = Action(0, "", 0)
        var requestCode = 0
        fun withView(view: View): Launcher {
            action.act = 1
            action.view = view
            return this
        }

        fun launch() {
            Starter.setPending(action)
            // A positive requestCode needs an Activity context; otherwise the cast gives null,
            // nothing starts, and the Action stays pending.
            if (requestCode > 0) {
                val activity = context as? Activity
                activity?.startActivityForResult(Starter.createIntent(context, action.thread), requestCode)
            } else {
                // action.thread decides the new-task flag and defaults to false.
                context.startActivity(Starter.createIntent(context, action.thread))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar home button closes the activity instead of navigating up.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        val content = this.window.decorView as ViewGroup
        content.removeAllViews()
        super.finish()
    }

    override fun onBackPressed() {
        val cb = backHandler
        // A handler returning true consumes the press; false passes it on to the fragment.
        if (cb != null && cb.onBackPressed()) {
            return
        }
        // let the fragment handle back as a menu item selection
        val frg = fragment
        if (frg != null && frg.onOptionsItemSelected(MenuItems.create(10001))) {
            return
        }
        super.onBackPressed()
    }
}
