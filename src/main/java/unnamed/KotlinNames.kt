package unnamed

/*
 * Kotlin standard-library and kotlinx members under the names the decompiled Java (and a few
 * Kotlin) files call them by. Each hands on to the real member.
 */

/** kotlin.jvm.functions.Function1, likewise a Kotlin `(P) -> R`. */
fun interface Function1<in P, out R> : (P) -> R
