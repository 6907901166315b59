// Stand-in for Anko's dialogs (org.jetbrains.anko, not served by any registry), on the platform
// AlertDialog, with the members this app calls.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

class AlertBuilder<D : DialogInterface>(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    /**
     * Anko's AlertBuilder properties are write-only and throw when read; these keep and return the
     * last value set.
     */
    @set:JvmName("title")
    var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    var customView: View? = null
        set(value) { field = value; builder.setView(value) }
    var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    fun setTitle(text: CharSequence) { title = text }

    fun positiveButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(text) { d, _ -> onClicked(d) }
    }

    fun positiveButton(textRes: Int, onClicked: (DialogInterface) -> Unit) = positiveButton(ctx.getString(textRes), onClicked)

    fun negativeButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { d, _ -> onClicked(d) }
    }

    fun negativeButton(textRes: Int, onClicked: (DialogInterface) -> Unit) = negativeButton(ctx.getString(textRes), onClicked)

    fun neutralPressed(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(text) { d, _ -> onClicked(d) }
    }

    fun build(): AlertDialog = builder.create()

    fun show(): AlertDialog = builder.show()
}

fun AlertBuilder<*>.okButton(handler: (DialogInterface) -> Unit) = positiveButton(android.R.string.ok, handler)

/** Builds the dialog's view from the views dsl adds. */
fun AlertBuilder<*>.customView(dsl: AnkoContext<Context>.() -> Unit) {
    customView = AnkoContext.create(ctx).apply(dsl).view
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply {
        if (title != null) this.title = title
        this.message = message
        init?.invoke(this)
    }

fun Context.selector(title: CharSequence?, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this).apply { if (title != null) setTitle(title) }
        .setItems(items.toTypedArray()) { d, which -> onClick(d, which) }
        .show()
}
