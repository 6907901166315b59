@file:JvmName("FuncForms")

package org.fennorel.cm.m

import unnamed.HashUtils

/* FuncKt.toMd5 (lower-case hex md5 of the UTF-8 bytes) in the two forms the Kotlin callers use. */

fun toMd5(text: String): String = HashUtils.md5(text)

@JvmName("md5Of")
fun String.toMd5(): String = HashUtils.md5(this)
