/*
 * Draws a source's icon from favicon.ico joined onto its searchUrl, with the source name as the
 * label.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import io.legado.app.data.entities.BookSource

@Composable
internal fun BoxScope.SiteCircleContent(source: BookSource) {
    val baseUrl = source.searchUrl
    // A null searchUrl passes a null icon url.
    val iconUrl = if (baseUrl != null) joinUrl(baseUrl, "/favicon.ico") else null
    loadPicture(iconUrl, source.bookSourceName, circle = false, radius = 10)
}
