/*
 * Drives the app without a device. Activities are kept in the activities list, and current is the
 * last one that is not finishing. run advances the main looper in 100 ms slices, and after each
 * slice it answers new permission requests and builds every activity the app asked to start, so
 * tap, click and until all make progress through it. Reading the screen walks the decor view of
 * the current activity and of each showing dialog, covering both classic views and the Compose
 * semantics trees inside them.
 */
package com.vmi.reader

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Plays the Android host for the app under Robolectric: starts activities the app asks for,
 * answers permission requests (granting them, or not), runs the main looper, and reads and
 * draws what is on screen.
 */
class Host(private val grant: Boolean = true) {
    val activities = ArrayList<Activity>()
    /**
     * Throws NoSuchElementException if every activity is finishing.
     */
    val current: Activity get() = activities.last { !it.isFinishing }

    fun start(cls: Class<out Activity>): Host {
        // setup takes the activity through create, start and resume before it is recorded.
        activities += Robolectric.buildActivity(cls).setup().get()
        return this
    }

    /** Runs the app for ms of its clock (and real time for its threads), doing the host's part. */
    fun run(ms: Long = 1000): Host {
        // Whole 100 ms slices with a minimum of one: 250 ms gives 2 slices and 50 ms gives 1.
        val steps = (ms / 100).coerceAtLeast(1)
        for (i in 0 until steps) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            answerPermissions()
            startRequested()
            // A short real pause lets background threads post their results before the next slice.
            Thread.sleep(5)
        }
        // A final idle runs whatever is due at the current clock without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /**
     * Requests already answered, so a request that stays as lastRequestedPermission is answered
     * once and not on every slice.
     */
    private val answered = HashSet<Any>()

    private fun answerPermissions() {
        for (a in activities.toList()) {
            val req = shadowOf(a).lastRequestedPermission ?: continue
            if (!answered.add(req)) continue
            // Granting on the shadow application first makes later permission checks agree with
            // the result handed to the activity.
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*req.requestedPermissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Every requested permission gets the same result.
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                IntArray(req.requestedPermissions.size) { result })
        }
    }

    private fun startRequested() {
        while (true) {
            // Drains the queue of recorded starts; an intent with no component is skipped and the
            // loop goes on to the next one.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<out Activity>
            // Built with the app's own intent, so the new activity sees its extras.
            activities += Robolectric.buildActivity(cls, intent).setup().get()
        }
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so only those still showing count.
     */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * The screen comes first and the dialogs after it, in the order they were shown, so a search
     * that keeps the last match prefers a dialog.
     */
    private fun roots(): List<View> = listOf(current.window.decorView) + dialogs().map { it.window!!.decorView }

    /** Every text shown: the views' texts and the Compose texts, of the screen and its dialogs. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            // A node may hold several text parts, and each is added on its own.
            if (SemanticsProperties.Text in n.config) n.config[SemanticsProperties.Text].forEach { out += it.text }
            n.children.forEach(::walk)
        }
        fun find(v: View) {
            // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            // A Compose host adds its unmerged semantics tree, so each text node appears
            // separately.
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        roots().forEach(::find)
        return out
    }

    /** Clicks the last shown view whose text is text (dialogs come above the screen), times times in quick succession. */
    fun tap(text: String, times: Int = 1): Host {
        var hit: View? = null
        fun find(v: View) {
            if (v.visibility != View.VISIBLE) return
            // Later matches overwrite earlier ones, so the last match in root order wins.
            if (v is TextView && v.text.toString() == text) hit = v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        roots().forEach(::find)
        val v = hit ?: throw AssertionError("no \"$text\" on screen: ${texts()}")
        var target: View? = v
        // Climbs to the nearest clickable ancestor, because a row's text may not be clickable
        // itself; if none exists, the text view itself is clicked.
        while (target != null && !target.isClickable) target = target.parent as? View
        repeat(times) { (target ?: v).performClick() }
        // Half a second of looper time lets the click's effects, such as a started activity, take
        // place.
        return run(500)
    }

    /** Clicks the Compose text (its nearest clickable node), in a dialog before the screen. */
    fun click(text: String): Host {
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text }) n
            else n.children.firstNotNullOfOrNull(::find)
        fun root(v: View): SemanticsNode? = (v as? ViewRootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let(::find)
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        // Dialogs are searched before the screen here, the opposite of the order roots uses.
        var node = (dialogs().map { it.window!!.decorView } + current.window.decorView).firstNotNullOfOrNull(::root)
            ?: throw AssertionError("no \"$text\": ${texts()}")
        // Walks up to the nearest node that has a click action; the !! throws if the root is
        // reached without one.
        while (SemanticsActions.OnClick !in node.config) node = node.parent!!
        // The action is invoked directly without running the looper, so callers run it themselves.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        return this
    }

    /** Runs the app until ok holds for the texts on screen; fails after about 10 s of real time. */
    fun until(ok: (List<String>) -> Boolean): Host {
        // Each attempt advances 100 ms of looper time and then sleeps 20 ms, for up to 100
        // attempts.
        for (i in 0 until 100) if (ok(run(100).texts())) return this else Thread.sleep(20)
        throw AssertionError("timed out: ${texts()}")
    }

    /**
     * Holds once every given text appears somewhere on screen, in any order.
     */
    fun until(vararg shown: String) = until { it.containsAll(shown.toList()) }

    /** The first view of the screen that is a T. */
    fun <T : View> find(cls: Class<T>, v: View = current.window.decorView): T? = if (cls.isInstance(v)) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(cls, g.getChildAt(it)) } }

    /** Draws the screen, with its dialogs over it, to a PNG file. */
    fun shot(file: File) {
        val root = current.window.decorView
        // A view that has not been laid out has zero size, so the bitmap is kept at least 1x1 for
        // createBitmap to succeed.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (d in dialogs()) {
            val v = d.window!!.decorView
            canvas.save()
            // Each dialog is drawn centred over the screen, because its own decor view has no
            // position on it.
            canvas.translate((root.width - v.width) / 2f, (root.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
