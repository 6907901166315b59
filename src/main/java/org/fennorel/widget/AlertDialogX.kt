package org.fennorel.widget

import android.app.Activity
import android.app.AlertDialog

/** Fluent alert dialog; cancelable says whether back or a tap outside closes it. */
class AlertDialogX(val activity: Activity, cancelable: Boolean) {
    private val builder = AlertDialog.Builder(activity).setCancelable(cancelable)

    fun title(text: String): AlertDialogX = apply { builder.setTitle(text) }

    fun message(text: String): AlertDialogX = apply { builder.setMessage(text) }

    fun positiveButton(text: String, fn: () -> Unit): AlertDialogX = apply {
        builder.setPositiveButton(text) { _, _ -> fn() }
    }

    fun negativeButton(text: String, fn: () -> Unit): AlertDialogX = apply {
        builder.setNegativeButton(text) { _, _ -> fn() }
    }

    fun show(): AlertDialog = builder.show()
}
