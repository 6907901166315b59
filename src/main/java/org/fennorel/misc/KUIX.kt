/*
 * Small UI helpers. Ask builds a two-button AlertDialog, and each setter returns the same Ask so
 * calls chain. XLSet is a list that refuses an element whose key it already holds.
 */
package org.fennorel.misc

import android.app.AlertDialog
import android.content.Context

object KUIX {
    /** A question with a positive and a negative answer. */
    class Ask(ctx: Context) {
        private val builder = AlertDialog.Builder(ctx)

        fun title(text: String) = apply { builder.setTitle(text) }

        fun message(text: String) = apply { builder.setMessage(text) }

        fun positive(text: String, fnc: () -> Unit) = apply { builder.setPositiveButton(text) { _, _ -> fnc() } }

        fun negative(text: String) = apply { builder.setNegativeButton(text, null) }

        fun show() = builder.show()
    }
}

/** A list that holds one item per key (a later item with a key already held is not added). */
class XLSet<T>(private val key: (T) -> Any?) : ArrayList<T>() {
    /**
     * Each add compares keys across the whole list. When an equal key is found it returns false
     * and leaves the list unchanged.
     */
    override fun add(element: T) = none { key(it) == key(element) } && super.add(element)
}
