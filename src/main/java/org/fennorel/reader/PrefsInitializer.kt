/*
 * Wraps a Preference as a no-argument function typed to return SharedPreferences; invoking it
 * throws NullPointerException.
 */
package org.fennorel.reader

import android.content.SharedPreferences
import unnamed.Preference

private class PrefsInitializer(private val preference: Preference<Any>) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        throw NullPointerException()
    }
}
