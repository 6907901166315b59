/*
 * Property delegate that runs its initializer on first read and keeps the result; while no
 * non-null value is cached, each read runs it again.
 */
package org.fennorel.xcore

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyValue<T>(
    private val initializer: () -> T
) : ReadOnlyProperty<Any?, T> {
    private var cached: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        cached?.let { return it }
        val value = initializer()
        cached = value
        return value!!
    }
}
