package org.fennorel.cm

// Names this package's code calls under other forms than their owners give them.

/** The app server's addresses, as ORMTools names them. */
typealias Config = unnamed.Config

/** Lazy.value, in its Java getter form. */
fun <T> Lazy<T>.getValue(): T = value
