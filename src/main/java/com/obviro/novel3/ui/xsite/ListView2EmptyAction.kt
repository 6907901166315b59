/*
 * Another no-op callback that behaves the same as ListView1EmptyAction, so invoking it has no
 * effect.
 */
package com.obviro.novel3.ui.xsite

object ListView2EmptyAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
