/*
 * A zero-argument callback that, on each invoke, hands its stored context and book source to the
 * shared BookNavigator's editSource.
 */
package com.obviro.novel3.ui.xsite

import android.content.Context
import io.legado.app.data.entities.BookSource
import unnamed.BookNavigator

internal class EditSourceAction(
    private val context: Context,
    private val source: BookSource
) : Function0<Unit> {
    override fun invoke() {
        BookNavigator.getInstance().editSource(context, source)
    }
}
