/*
 * Draws one grid cell for a book source: an icon and its name on a single ellipsized line. The
 * name turns green by the total rule. Editable sources also get a dot menu pinned to the cell's
 * right edge.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.legado.app.data.entities.BookSource
import unnamed.XuiStyle
import unnamed.isEditable

@Composable
private fun SitesGridItemContent(source: BookSource, total: Int, vm: VmFinder) {
    // Green only when total is at least 6 and the source is not editable. For example, total 6 and
    // not editable gives 0xFF4CAF50, while total 5 or any editable source leaves the color
    // unspecified, so Text falls back to its default color.
    val color = if (total >= 6 && !source.isEditable()) Color(0xFF4CAF50.toInt()) else Color.Unspecified
    Box(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier
            .padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            XuiStyle.IconBox(modifier = Modifier
                .width(20.dp)
                .height(20.dp)) {
                SitesGridIconContent(source)
            }
            Text(
                modifier = Modifier.padding(4.dp),
                text = source.bookSourceName,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                color = color
            )
        }
        // Inside the Box the menu is layered over the row and aligned centre-end, so a long name
        // can run beneath it.
        if (source.isEditable()) {
            Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                dotMenu(vm, source)
            }
        }
    }
}
