/*
 * Lays out a horizontally scrollable, centred row of tag clips, one per tab title. Selecting one
 * writes the new id into the caller's shared mutable state and also persists it through TagStore,
 * so the choice is kept beyond this composable.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.TagStore

@Composable
internal fun TabStrip(tabs: List<Pair<String, @Composable BoxScope.() -> Unit>>, tagId: MutableState<Int>) {
    Row(
        modifier = Modifier
            .padding(10.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // Only the titles are passed; the tabs' content lambdas are not used by this strip.
        tagClips(tabs.map { it.first }, tagId.value) { tid ->
            tagId.value = tid
            TagStore.instance.saveTagId(tid)
        }
    }
}
