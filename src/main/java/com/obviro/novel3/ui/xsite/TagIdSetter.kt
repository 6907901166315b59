/*
 * Writes the given int into the shared tagId state.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.MutableState

private fun TagIdSetter(tagId: MutableState<Int>, it: Int) {
    tagId.value = it
}
