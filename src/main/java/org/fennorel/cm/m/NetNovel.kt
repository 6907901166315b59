package org.fennorel.cm.m

/**
 * 网络小说 (server JSON). update is the newest chapter's title, uptime its time in seconds,
 * chapter the chapter count; site is the page the book was found on.
 */
data class NetNovel(
    var resid: String = "",
    var name: String = "",
    var author: String = "",
    var cover: String = "",
    var intro: String = "",
    var update: String = "",
    var site: String = "",
    var url: String = "",
    var category: String = "",
    var chapter: Int = 0,
    var status: Int = 0,
    var uptime: Int = 0,
    var vip: Boolean = false
) {
    /** The web reader's form: the novel's name and the address it goes to. */
    constructor(resid: String = "", net: String, goto: String) : this(resid = resid, name = net, url = goto)
}
