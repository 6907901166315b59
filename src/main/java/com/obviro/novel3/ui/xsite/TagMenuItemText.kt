/*
 * Shows one tag menu entry as plain text.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
private fun TagMenuItemText(s: String) {
    Text(text = s)
}
