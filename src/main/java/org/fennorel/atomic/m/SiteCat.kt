/*
 * Plain models for browsing sites: a site's category tree, an entry of the site list, and one page
 * of a listing. SiteCat links down through subs and up through parent.
 */
package org.fennorel.atomic.m

/**
 * A category of a site: more marks one that opens its own list; subs are its sub-categories.
 */
data class SiteCat(
    val name: String = "",
    val url: String = "",
    val more: Boolean = false,
    val subs: List<SiteCat>? = null,
    val parent: SiteCat? = null
)

/**
 * A site of the site list (cs/005.json). file names the site's rule file; its part before the
 * first dot is the site id. The built-in entries ("9001" quick search, "9002" all sites) have no
 * file.
 */
class SiteConfig(
    val act: Int = 0,
    file: String? = null,
    val host: String = "",
    val name: String = "",
    val url: String = "",
    val version: Int = 0
) {
    /**
     * A null file from the constructor becomes an empty string, so file is never null.
     */
    val file: String = file ?: ""
}

/**
 * One page of a site's book listing; nextpageurl is the next page's address, if any.
 */
data class SearchNetNovel(
    val novels: List<org.fennorel.cm.m.NetNovel> = emptyList(),
    val nextpageurl: String? = null
)
