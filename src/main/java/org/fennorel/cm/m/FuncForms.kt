package org.fennorel.cm.m

import unnamed.HashUtils

// The Kotlin call forms of FuncKt's statics (FuncKt.java), for the Kotlin callers.

/** Lowercase hex MD5 of the text, as FuncKt.toMd5. */
fun toMd5(text: String): String = HashUtils.md5(text)

@JvmName("md5Of")
fun String.toMd5(): String = HashUtils.md5(this)

/** As FuncKt.toNetNovel: the url fills both site and url, and id becomes resid. */
fun NetLItem.toNetNovel(): NetNovel = NetNovel(
    resid = id, name = title, author = author ?: "", cover = cover ?: "", intro = intro ?: "",
    update = last, site = url, url = url, category = category,
    chapter = chapter, status = status, uptime = uptime
)
