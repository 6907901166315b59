/*
 * Builds a message dialog step by step on one AlertDialog.Builder, with setters that return the
 * same instance so calls chain. The resource-id versions read the string from the activity and
 * then call the text versions. initDialog swaps in a new builder with the same cancelable flag, so
 * one MessageDialog can build several dialogs in turn.
 */
package org.fennorel.widget

import android.app.Activity
import android.app.AlertDialog
import android.view.View

/** Fluent message dialog with an optional content view; cancelable says whether back or a tap outside closes it. */
class MessageDialog(val activity: Activity, private val cancelable: Boolean) {
    /**
     * A var so that initDialog can replace it; cancelable is kept as a field for the same reason.
     */
    private var builder = AlertDialog.Builder(activity).setCancelable(cancelable)

    /** Starts the dialog afresh, dropping what was set before. */
    fun initDialog() {
        builder = AlertDialog.Builder(activity).setCancelable(cancelable)
    }

    fun setTitle(text: String) = apply { builder.setTitle(text) }

    fun setTitle(resId: Int) = setTitle(activity.getString(resId))

    fun setMessage(text: String) = apply { builder.setMessage(text) }

    fun setMessage(resId: Int) = setMessage(activity.getString(resId))

    fun setContentView(view: View) = apply { builder.setView(view) }

    /**
     * A null action still adds the button, which then only closes the dialog.
     */
    fun setPositiveButton(text: String, onClick: Function0<Unit>?) =
        apply { builder.setPositiveButton(text) { _, _ -> onClick?.invoke() } }

    fun setPositiveButton(resId: Int, onClick: Function0<Unit>?) = setPositiveButton(activity.getString(resId), onClick)

    fun setNegativeButton(text: String, onClick: Function0<Unit>?) =
        apply { builder.setNegativeButton(text) { _, _ -> onClick?.invoke() } }

    fun setNegativeButton(resId: Int, onClick: Function0<Unit>?) = setNegativeButton(activity.getString(resId), onClick)

    /**
     * Shows a dialog built from everything set since the last initDialog.
     */
    fun show(): AlertDialog = builder.show()
}
