/*
 * Singleton that opens a package's page in an app store with a market: intent.
 */
package org.fennorel.cm

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import unnamed.AppContext
import unnamed.Toasts

class Stats private constructor() {
    /** Opens the store page of pkg (store 1: the Play store's market: link). */
    fun openMarket(store: Int, pkg: String) {
        // NEW_TASK is required because the start comes from the application context, not from an
        // Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            AppContext.get().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the intent, so a toast appears instead.
            Toasts.show("找不到應用商店")
        }
    }

    companion object {
        private val stats = Stats()

        fun getInstance(): Stats = stats
    }
}
