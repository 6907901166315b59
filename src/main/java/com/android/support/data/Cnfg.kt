/*
 * Immutable value type holding one integer field, cmd, with equality.
 */
package com.android.support.data

data class Cnfg(
    val cmd : Int
)
