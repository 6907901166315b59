/*
 * A zero-argument callback passing its stored context to the shared navigator's openSite.
 */
package com.obviro.novel3.ui.xsite

import android.content.Context
import unnamed.BookNavigator

internal class OpenSiteAction(private val context: Context) : Function0<Unit> {
    override fun invoke() {
        BookNavigator.getInstance().openSite(context)
    }
}
