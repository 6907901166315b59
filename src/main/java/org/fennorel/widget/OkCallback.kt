/*
 * Wraps a no-argument function so calling this object runs it.
 */
package org.fennorel.widget

private class OkCallback(private val okfn: Function0<Unit>) : (() -> Unit) {
    override fun invoke() = this.okfn()
}
