/*
 * Hosts a FindFragment inside Compose by creating a FragmentContainerView in an AndroidView
 * factory and filling the given modifier's full size. The factory sets the container's id and then
 * runs a fragment transaction against that id.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import com.obviro.novel3.ui.fragment.FindFragment
import com.vmi.reader.R

@Composable
fun MyFragmentView(
    fragmentManager: FragmentManager,
    modifier: Modifier = Modifier,
) {
    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                // The id must be set before the transaction, because the fragment manager finds
                // its container by this id.
                id = R.id.container
                val fragment = FindFragment()
                // The replace swaps out any fragment already in the container, tagged with the
                // class's simple name. commitAllowingStateLoss does not throw if state is already
                // saved, but the change may be lost on restore.
                fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, FindFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
            }
        },
        modifier = modifier.fillMaxSize()
    )
}
