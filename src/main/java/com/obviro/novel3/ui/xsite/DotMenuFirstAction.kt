/*
 * Forwards to onDotMenuAction with action code 1, passing along the view model, source and menu
 * state.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.MutableState
import io.legado.app.data.entities.BookSource

private fun DotMenuFirstAction(
    vm: VmFinder,
    source: BookSource,
    expanded: MutableState<Boolean>
) {
    onDotMenuAction(vm, source, expanded, 1)
}
