/*
 * Builds the novel profile's top app bar. A close button finishes the hosting Activity, and an
 * overflow menu offers three items: search by novel name, browse the web page, and remove the
 * current source. Each menu item only forwards to a VmProfile method, so the bar holds no state of
 * its own.
 */
package com.obviro.novel3.ui.xsite

import android.app.Activity
import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import unnamed.ToolbarScope
import unnamed.XuiStyle

@Composable
fun ToolbarScope.NovelProfileTopBar(ctx: Context, vm: VmProfile) {
    // The close action uses a safe cast, so when ctx is not an Activity, tapping the button does
    // nothing.
    TopAppBar(title = {
        Text(text = "小說詳情")
    },
        navigationIcon = {
            IconButton(onClick = {
                (ctx as? Activity)?.finish()
            }) {
                Icon(Icons.Filled.Close, contentDescription = "")
            }
        }, actions = {
            XuiMenu(XuiStyle) {
                DropdownMenuItem(onClick = {
                    vm.editBookName()
                }) {
                    Text(text = "小說名搜尋")
                }
                DropdownMenuItem(onClick = {
                    vm.openSourceUrl()
                }) {
                    Text(text = "瀏覽網頁")
                }
                DropdownMenuItem(onClick = {
                    vm.removeSource()
                }) {
                    Text(text = "移除當前來源")
                }
            }
        })
}
