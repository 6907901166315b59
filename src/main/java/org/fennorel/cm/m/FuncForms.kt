/*
 * Each function forwards unchanged to the matching FuncKt static.
 */
package org.fennorel.cm.m

// The Kotlin call forms of FuncKt's statics (FuncKt.java), for the Kotlin callers.

fun toMd5(text: String): String = FuncKt.toMd5(text)

/**
 * Without this name the extension would compile to the same static toMd5(String) signature as the
 * top-level toMd5 above, and the two would clash.
 */
@JvmName("md5Of")
fun String.toMd5(): String = FuncKt.toMd5(this)

fun NetLItem.toNetNovel(): NetNovel = FuncKt.toNetNovel(this)

fun Book.fromNetNovel(novel: NetNovel): Book = FuncKt.fromNetNovel(this, novel)
