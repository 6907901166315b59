/*
 * Handles a tag menu click: closes the menu, stores the index, then filters the view model by the
 * tag at that index.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref

private fun TagMenuItemClick(
    expanded: Ref.ObjectRef<MutableState<Boolean>>,
    selectedIndex: MutableState<Int>,
    index: Int,
    vm: VmFinder,
    tags: State<List<String>>
) {
    expanded.element.value = false
    selectedIndex.value = index
    // Runs after selectedIndex is set, so it uses the clicked index. An index outside tags throws.
    vm.filterByGroup(tags.value[selectedIndex.value])
}
