package org.fennorel.atomic.m

/** 报文头 */
data class SHeader(
    val apiVersion: String = "novel",
    val module: String,
    val page: String,
    val app_version: String = "4.4",
    val appid: String = "YOUR_APP_ID",
    val orderby: String,
    val pagelimit: String,
    val expired_date: String,
    val cid: String
)
