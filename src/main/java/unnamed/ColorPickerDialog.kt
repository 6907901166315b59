/*
 * Shows twelve square swatches, four to a row, and reports a tapped colour through its listener.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.GridLayout

/** Picks a colour from a grid of swatches, the first being the starting colour; a tap picks and closes. */
class ColorPickerDialog(context: Context, initial: Int, private val listener: ColorPickerDialogListener) : AlertDialog(context) {
    interface ColorPickerDialogListener {
        fun onColorSelected(dialog: ColorPickerDialog, color: Int)
        fun onDialogDismissed(dialog: ColorPickerDialog)
    }

    init {
        // The starting colour leads the list, so it is always the first swatch, even when it
        // equals one of the fixed colours after it.
        val colors = listOf(initial, Color.BLACK, Color.WHITE, Color.DKGRAY, Color.LTGRAY, 0xFFF5E9C9.toInt(),
            0xFFC7EDCC.toInt(), 0xFF2B2B2B.toInt(), 0xFF8B7355.toInt(), 0xFF1E3A5F.toInt(), 0xFFB0C4DE.toInt(), 0xFF5F4B32.toInt())
        val size = DensityUtil.dip2px(context, 48)
        setView(GridLayout(context).apply {
            columnCount = 4
            colors.forEach { c ->
                addView(View(context).apply {
                    setBackgroundColor(c)
                    setOnClickListener {
                        listener.onColorSelected(this@ColorPickerDialog, c)
                        // Dismissing after reporting also fires the dismiss listener, so a pick
                        // calls onColorSelected and then onDialogDismissed. Closing without a pick
                        // calls only onDialogDismissed.
                        dismiss()
                    }
                }, GridLayout.LayoutParams().apply { width = size; height = size; setMargins(8, 8, 8, 8) })
            }
        })
        setOnDismissListener { listener.onDialogDismissed(this) }
    }
}
