/*
 * Builds the app's dialogs with Anko's alert builder. Feedback and the notice wrap a custom view.
 * showDialog and showAsk both go through ask and differ only in whether the dialog can be
 * cancelled, and sendFeedback and showBlocked just forward.
 */
package org.fennorel.cm

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import unnamed.Toasts

/** The app's own dialogs: feedback, the restricted-content notice, and asks. */
object KUI {
    /** Asks for a problem report and sends it (extra, when given, is filled in first). */
    fun showFeedback(ctx: Context, type: Int, extra: Any?) {
        val input = EditText(ctx).apply {
            hint = "請描述遇到的問題"
            // extra is shown through toString, so any object can prefill the box.
            if (extra != null) setText(extra.toString())
        }
        ctx.alert {
            title = "問題回報"
            customView = input
            positiveButton("送出") {
                val msg = input.text.toString().trim()
                // A blank report, spaces alone included, sends nothing and leaves the counter and
                // the toast untouched; the dialog still closes.
                if (msg.isNotEmpty()) {
                    Reporter.getInstance().sendFeedback(msg)
                    Setting.fbCnt++
                    Toasts.show("感謝回報")
                }
            }
            negativeButton(android.R.string.cancel) { it.dismiss() }
        }.show()
    }

    fun sendFeedback(ctx: Context, type: Int, extra: Any?) = showFeedback(ctx, type, extra)

    /** Tells that this content is not offered; taps on the text count towards the full unlock. */
    fun showBlockedNotice(ctx: Context) {
        val text = TextView(ctx).apply {
            text = "此內容暫不提供"
            padding = ctx.dip(20)
            setOnClickListener { KUtils.countUnlockTap(ctx) }
        }
        ctx.alert {
            title = "提示"
            customView = text
            positiveButton(android.R.string.ok) { it.dismiss() }
        }.show()
    }

    fun showBlocked(ctx: Context) = showBlockedNotice(ctx)

    /** lines: message, title, the button that runs fn, the cancel button ("-" for none); not cancelable. */
    fun showDialog(ctx: Context, lines: List<String>, fn: () -> Unit) = ask(ctx, lines, false, fn)

    fun showAsk(ctx: Context, lines: List<String>, fn: () -> Unit) = ask(ctx, lines, true, fn)

    private fun ask(ctx: Context, lines: List<String>, cancelable: Boolean, fn: () -> Unit) {
        // lines needs at least four entries; with fewer, the builder throws
        // IndexOutOfBoundsException before any dialog shows.
        ctx.alert(lines[0], lines[1]) {
            isCancelable = cancelable
            positiveButton(lines[2]) { fn() }
            // e.g. ["Sure?", "Title", "OK", "-"] shows "Sure?" under "Title" with a single OK
            // button.
            if (lines[3] != "-") negativeButton(lines[3]) { it.dismiss() }
        }.show()
    }
}
