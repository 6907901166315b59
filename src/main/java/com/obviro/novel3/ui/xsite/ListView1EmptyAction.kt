/*
 * No-op callback object for places that need an action but ignore it.
 */
package com.obviro.novel3.ui.xsite

object ListView1EmptyAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
