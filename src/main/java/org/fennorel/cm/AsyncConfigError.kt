/*
 * Error callback for the config request; prints the throwable's stack trace.
 */
package org.fennorel.cm

internal object AsyncConfigError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
