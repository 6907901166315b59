// Stands for the ad SDK the app starts (org.fennorel.cm.o.AdManager, which no registry serves): it
// starts and shows no ads.
package org.fennorel.cm.o

import android.content.Context

object AdManager {
    var started = false
        private set

    fun init(ctx: Context) {
        started = true
    }
}
