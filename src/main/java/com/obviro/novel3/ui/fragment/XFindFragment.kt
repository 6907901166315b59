/*
 * Hosts a Compose screen inside a Fragment and picks one of two composables from
 * XStatus.isFlvUnset(). A VmFinder built from this fragment is passed to homeExplorer, and both
 * branches get childFragmentManager so any nested fragments belong to this one.
 */
package com.obviro.novel3.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.obviro.novel3.ui.xsite.MyFragmentView
import com.obviro.novel3.ui.xsite.VmFinder
import com.obviro.novel3.ui.xsite.homeExplorer
import com.google.accompanist.appcompattheme.AppCompatTheme
import org.fennorel.xcore.XStatus

class XFindFragment: Fragment() {
    private lateinit var finder: VmFinder

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A new VmFinder is made each time the view is created, so a view rebuilt from the back
        // stack gets a fresh one.
        finder = VmFinder(this)
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle, so it is disposed when the
            // view is destroyed and does not outlive it.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // Because of remember, the flag is read only on the first composition, and later
                // changes do not switch branches until the composition is recreated.
                val isNotFull = remember { XStatus.isFlvUnset() }
                AppCompatTheme {
                    if (isNotFull) MyFragmentView(childFragmentManager)
                    else homeExplorer(finder, childFragmentManager)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
