/*
 * Closes the dot menu by passing false to setExpanded with the shared expanded state.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.MutableState

private fun DotMenuDismiss(
    expanded: MutableState<Boolean>
) {
    setExpanded(expanded, false)
}
