/*
 * Renders one theme label from a state-held list as an unselected chip inside a box padded by 4dp,
 * pinned to the top start, whose click does nothing.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyGridItemScope.KindBookItem(themes: State<List<String>>, index: Int) {
    // Reads the state's current list, so index must be within its bounds or this throws.
    val theme = themes.value[index]
    Box(
        modifier = Modifier.padding(4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        youtubeChip(
            selected = false,
            text = theme,
            onClick = NoOpClick
        )
    }
}
