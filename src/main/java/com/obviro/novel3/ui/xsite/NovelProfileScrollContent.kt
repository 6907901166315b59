/*
 * Lays out the novel profile as one vertically scrolling column, aligned to the start edge, with
 * the header from vm first, then the body.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.ScaffoldContentScope

@Composable
fun ScaffoldContentScope.NovelProfileScrollContent(vm: VmProfile){
    Column(modifier = Modifier
        .fillMaxWidth()
        .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top) {

        novelHeader(vm)
        novelBody(vm)
        // A trailing 100dp gap adds scrollable height, so the end of the body can be scrolled up
        // away from the bottom edge.
        Spacer(modifier = Modifier.height(100.dp))
    }
}
