/*
 * Describes one chapter by cid, name, url and vip flag.
 */
package com.android.support.data

/**
 * No field has a default, so all four must be passed.
 */
data class NetChapter(
    val cid: String,
    val name: String,
    val url: String,
    val vip: Boolean)
