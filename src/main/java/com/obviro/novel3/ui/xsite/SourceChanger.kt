/*
 * Shows a bottom sheet whose Compose content is driven by a VmChange built from the given book.
 * The fragment passes itself into renderUIChangeMain. When the sheet is dismissed, it cancels the
 * search. Its two public hooks act on that same view model: one re-enables searching, the other
 * registers a book callback.
 */
package com.obviro.novel3.ui.xsite

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.Book2

// The default gives the no-argument constructor the system re-creates a restored sheet with.
class SourceChanger(private val book: Book2 = Book2()) : BottomSheetDialogFragment() {

    /**
     * Built with the fragment instance, so the view model lasts exactly as long as this sheet
     * object.
     */
    val viewModel = VmChange(book)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {

            // The composition is released when the fragment's view lifecycle is destroyed, not
            // when the view is detached from its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppCompatTheme {
                    renderUIChangeMain(viewModel, this@SourceChanger)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A search still running stops once the sheet closes.
        viewModel.cancelSearch()
    }

    fun reloadSources(){
        viewModel.setSearchEnabled(true)
    }

    fun addChangeListener(cb: VmChange.BookCallback){
        viewModel.setListener(cb)
    }
}
