/*
 * Carries an integer action and up to four untyped payloads, defaulting to zero and null.
 */
package android.support.data

data class EventMsg(val act: Int = 0,
               val obj: Any? = null,
               val obj1: Any? = null,
               val obj2: Any? = null,
               val obj3: Any? = null)
