/*
 * Holds a list of SiteConfig entries and a version that defaults to 0 when omitted.
 */
package org.fennorel.atomic.m

data class KindConfig(
    val version: Int = 0,
    val sites: List<SiteConfig>
)
