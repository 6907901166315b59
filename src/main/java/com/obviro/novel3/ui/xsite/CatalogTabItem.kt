/*
 * Draws one catalog tab as a chip padded by 2 dp inside a lazy row. The chip is marked selected
 * when readQuery on tabIndex returns this catalog's id. A click first calls writeQuery with that
 * id and then passes the catalog to onChange.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.Catalog2

class CatalogTabItem(
    private val items: List<Catalog2>,
    private val tabIndex: MutableState<String>,
    private val onChange: (Catalog2) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // This local shadows the scope parameter of the same name, and the index must lie within
        // items.
        val item = items[index]

        Box(
            modifier = Modifier.padding(
                horizontal = 2.dp,
                vertical = 2.dp,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            val query = tabIndex.readQuery()

            youtubeChip(selected = query == item.id,
                text = item.title,
                onClick = {

                    tabIndex.writeQuery(item.id)

                    onChange(item)
                }
            )
        }
    }
}
