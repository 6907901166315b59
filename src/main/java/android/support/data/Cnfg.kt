/*
 * Holds one integer command as an immutable data class, compared by value.
 */
package android.support.data

data class Cnfg(val cmd: Int)
