/*
 * A fluent wrapper over AlertDialog.Builder: each setter returns the same instance, and show
 * builds and displays the dialog. The setX names forward to those setters, with do-nothing default
 * actions for the buttons, so callers may leave the action out.
 */
package org.fennorel.widget

import android.app.AlertDialog
import android.content.Context

/** Fluent alert dialog; cancelable says whether back or a tap outside closes it. */
class AlertDialogX(val context: Context, cancelable: Boolean) {
    /**
     * cancelable is set once here, and the builder keeps it for every dialog it shows.
     */
    private val builder = AlertDialog.Builder(context).setCancelable(cancelable)

    fun title(text: String): AlertDialogX = apply { builder.setTitle(text) }

    fun message(text: String): AlertDialogX = apply { builder.setMessage(text) }

    /**
     * fn runs when the button is clicked, and the dialog then closes, as AlertDialog buttons do.
     */
    fun positiveButton(text: String, fn: () -> Unit): AlertDialogX = apply {
        builder.setPositiveButton(text) { _, _ -> fn() }
    }

    fun negativeButton(text: String, fn: () -> Unit): AlertDialogX = apply {
        builder.setNegativeButton(text) { _, _ -> fn() }
    }

    fun neutralButton(text: String, fn: () -> Unit): AlertDialogX = apply {
        builder.setNeutralButton(text) { _, _ -> fn() }
    }

    // The names MsgDialog's callers use.
    fun setTitle(text: String) = title(text)
    fun setMessage(text: String) = message(text)
    fun setPositive(text: String, fn: () -> Unit = {}) = positiveButton(text, fn)
    fun setNegative(text: String, fn: () -> Unit = {}) = negativeButton(text, fn)
    fun setNeutral(text: String, fn: () -> Unit = {}) = neutralButton(text, fn)

    /**
     * Each call shows a new dialog built from the builder's current settings.
     */
    fun show(): AlertDialog = builder.show()
}

/** The same dialog under the name KHelper uses. */
typealias MsgDialog = AlertDialogX
