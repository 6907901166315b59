/*
 * Carries an integer act plus four nullable Any payloads, defaulting to 0 and null.
 */
package com.android.support.data

data class EventMsg(
    val act : Int = 0,
    val obj : Any? = null,
    val obj1 : Any? = null,
    val obj2 : Any? = null,
    val obj3 : Any? = null
)
