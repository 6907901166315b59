/*
 * Reader settings screen that loads stored values from UISupportKt into views, lets the user
 * change them, and writes them back. The six switch items write 1 or 0 to UISupportKt on each
 * click. Text size, line spacing and the four colors are written only when saveColors runs from
 * onPause. Until then, picked colors live in the swatch views' backgrounds, so setting must paint
 * every swatch before saveColors reads them back.
 */
package org.fennorel.reader

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import com.leon.lib.settingview.LSettingItem
import unnamed.ColorPickerDialog
import unnamed.ColorPickerDialog.ColorPickerDialogListener
import unnamed.UISupportKt

class RdSetActivity : AppCompatActivity() {
    /**
     * Working copies between setting and saveColors: textSize and lineSpacing are loaded from
     * UISupportKt and follow the seek bars, while the four colors are filled only in saveColors
     * from the swatches.
     */
    var sunBackgroundColor = 0
    var moonTextColor = 0
    var sunTextColor = 0
    var textSize = 0
    var moonBackgroundColor = 0
    var lineSpacing = 0

    /** As super's, typed non-null for the calls below: the views of layout_rdsetting are all present. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /**
     * Reads each swatch's background color, which setting or a picker callback set through
     * setBackgroundColor, so the cast to ColorDrawable holds; then writes all six values to
     * UISupportKt.
     */
    fun saveColors() {
        sunBackgroundColor =
            (findViewById<View>(R.id.imageview_sunmode_textbackground).background as ColorDrawable).color
        sunTextColor =
            (findViewById<View>(R.id.imageview_sunmode_textcolor).background as ColorDrawable).color
        moonBackgroundColor =
            (findViewById<View>(R.id.imageview_moonmode_textbackground).background as ColorDrawable).color
        moonTextColor =
            (findViewById<View>(R.id.imageview_moonmode_textcolor).background as ColorDrawable).color
        // Text size is stored as at least 1: a seek bar left at 0 saves 1, while 14 saves 14.
        if (1 > textSize) textSize = 1
        val pm = UISupportKt
        pm.sunTextColor = (sunTextColor)
        pm.sunBackgroundColor = (sunBackgroundColor)
        pm.moonTextColor = (moonTextColor)
        pm.moonBackgroundColor = (moonBackgroundColor)
        pm.textSize = (textSize)
        pm.lineSpacing = (lineSpacing)
    }

    /**
     * Opens a picker starting at default; a chosen color becomes both the swatch background, where
     * saveColors picks it up, and the preview background.
     */
    fun pickBackgroundColor(default: Int, imageView: ImageView, demo: TextView) {
        val listener: ColorPickerDialogListener = object : ColorPickerDialogListener {
            override fun onColorSelected(dialog: ColorPickerDialog, color: Int) {
                imageView.setBackgroundColor(color)
                demo.setBackgroundColor(color)
            }

            override fun onDialogDismissed(dialog: ColorPickerDialog) {}
        }
        ColorPickerDialog(this, default, listener).show()
    }

    /**
     * Like pickBackgroundColor, but the preview takes the chosen color as its text color, while
     * the swatch still shows it as background, because saveColors reads text colors from swatch
     * backgrounds too.
     */
    fun pickTextColor(default: Int, imageView: ImageView, demo: TextView) {
        val listener: ColorPickerDialogListener = object : ColorPickerDialogListener {
            override fun onColorSelected(dialog: ColorPickerDialog, color: Int) {
                imageView.setBackgroundColor(color)
                demo.setTextColor(color)
            }

            override fun onDialogDismissed(dialog: ColorPickerDialog) {}
        }
        ColorPickerDialog(this, default, listener).show()
    }

    /**
     * The layout must be set before setting runs, since setting looks up and wires every view in
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "設定"
        setTheme(R.style.Theme_AppCompat_Light)
        setContentView(R.layout.layout_rdsetting)
        // Set before any finish (up or back), which takes the result as it stands.
        setResult(3)
        // getSupportActionBar is null when the theme has no action bar; in that case the up button
        // is not enabled.
        val supportBar: ActionBar? = this.getSupportActionBar()
        if (supportBar != null) {
            getActionBar()?.show()
            supportBar.setHomeButtonEnabled(true)
            supportBar.setDisplayHomeAsUpEnabled(true)
            supportBar.show()
        }
        setting()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button just finishes; onPause then saves the values, and the result set in
            // onCreate is returned.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves on every pause, not only on finish, so leaving for another app also stores the current
     * values.
     */
    override fun onPause() {
        saveColors()
        super.onPause()
    }

    // Reports the switch state of the item as 1 or 0 and shows it as checked when the stored value is set.
    fun bindSettingItem(settingItem: LSettingItem, switchOn: Int, callback: (Int) -> Unit) {
        // Called on each item click with the Boolean the library passes, so the callback fires per
        // click rather than when the screen closes.
        val setting = fun(switch: Boolean) = callback(if (switch) 1 else 0)
        settingItem.setmOnLSettingItemClick { setting(it) }
        // Only a positive value checks the box; 0 or a negative value leaves it as the layout set
        // it.
        if (switchOn > 0) {
            val check = settingItem.findViewById<View>(com.leon.lib.settingview.R.id.rightcheck) as AppCompatCheckBox
            check.isChecked = true
        }
    }

    /**
     * Loads working values from UISupportKt, binds the six switches, paints previews and swatches
     * with the stored colors and size, then attaches picker and seek bar listeners.
     */
    fun setting() {
        val prefs = UISupportKt
        textSize = prefs.textSize
        lineSpacing = prefs.lineSpacing
        // Each switch callback writes straight to UISupportKt, unlike the colors and sizes, which
        // wait for saveColors.
        bindSettingItem(
            findViewById(
                R.id.dayMode
            ), prefs.night, { UISupportKt.night = it }
        )

        bindSettingItem(
            findViewById(
                R.id.language
            ), prefs.language, { UISupportKt.language = it }
        )

        bindSettingItem(
            findViewById(
                R.id.tap
            ), prefs.touchScreen, { UISupportKt.touchScreen = it }
        )

        bindSettingItem(
            findViewById(
                R.id.sleep
            ), prefs.sleepOption, { UISupportKt.sleepOption = it }
        )

        bindSettingItem(
            findViewById(
                R.id.direction
            ), prefs.scrollDirection, { UISupportKt.scrollDirection = it }
        )

        bindSettingItem(
            findViewById(
                R.id.audioKey
            ), prefs.audioKey, { UISupportKt.audioKey = it }
        )

        // Both previews start at the stored text size, in the TextView default unit of scaled
        // pixels.
        findViewById<TextView>(R.id.moonmode_text_preview).textSize = textSize.toFloat()
        findViewById<TextView>(R.id.sunmode_text_preview).textSize = textSize.toFloat()
        findViewById<TextView>(R.id.sunmode_text_preview).setTextColor(prefs.sunTextColor)
        findViewById<TextView>(R.id.sunmode_text_preview).setBackgroundColor(
            prefs
                .sunBackgroundColor
        )
        findViewById<TextView>(R.id.moonmode_text_preview).setTextColor(prefs.moonTextColor)
        findViewById<TextView>(R.id.moonmode_text_preview).setBackgroundColor(
            prefs
                .moonBackgroundColor
        )
        // Swatches must get their colors here, because saveColors later reads them back from these
        // backgrounds.
        findViewById<View>(R.id.imageview_sunmode_textcolor).setBackgroundColor(prefs.sunTextColor)
        findViewById<View>(R.id.imageview_sunmode_textbackground).setBackgroundColor(
            prefs
                .sunBackgroundColor
        )
        findViewById<View>(R.id.imageview_moonmode_textcolor).setBackgroundColor(prefs.moonTextColor)
        findViewById<View>(R.id.imageview_moonmode_textbackground).setBackgroundColor(
            prefs
                .moonBackgroundColor
        )
        // The picker's start color is read from UISupportKt at click time, so it is the value
        // stored at the last saveColors, not one picked earlier on this screen.
        findViewById<View>(R.id.imageview_sunmode_textcolor).setOnClickListener { view ->
            pickTextColor(
                prefs.sunTextColor,
                findViewById(R.id.imageview_sunmode_textcolor), findViewById(R.id.sunmode_text_preview)
            )
        }
        findViewById<View>(R.id.imageview_sunmode_textbackground)
            .setOnClickListener { view ->
                pickBackgroundColor(
                    prefs.sunBackgroundColor,
                    findViewById(R.id.imageview_sunmode_textbackground),
                    findViewById(R.id.sunmode_text_preview)
                )
            }
        findViewById<View>(R.id.imageview_moonmode_textcolor).setOnClickListener { view ->
            pickTextColor(
                prefs.moonTextColor,
                findViewById(R.id.imageview_moonmode_textcolor), findViewById(R.id.moonmode_text_preview)
            )
        }
        findViewById<View>(R.id.imageview_moonmode_textbackground)
            .setOnClickListener { view ->
                pickBackgroundColor(
                    prefs.moonBackgroundColor,
                    findViewById(R.id.imageview_moonmode_textbackground),
                    findViewById(R.id.moonmode_text_preview)
                )
            }
        // Line spacing becomes a multiplier with no extra spacing: lineSpacing 5 gives 1 + 5/10 =
        // 1.5, and 0 gives 1.0. Only the moon preview gets it.
        findViewById<TextView>(R.id.moonmode_text_preview).setLineSpacing(
            0.0f,
            1 + lineSpacing / 10f
        )
        // Progress is set before the listener is attached, so loading it does not run the
        // callback.
        findViewById<SeekBar>(R.id.seekBar1).progress = textSize
        findViewById<SeekBar>(R.id.seekBar1).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.moonmode_text_preview).textSize = progress.toFloat()
                findViewById<TextView>(R.id.sunmode_text_preview).textSize = progress.toFloat()
                // The field, not UISupportKt, takes the new size; saveColors stores it on pause
                // and raises 0 to 1.
                textSize = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBar>(R.id.seekBar2).progress = lineSpacing
        findViewById<SeekBar>(R.id.seekBar2).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Progress 3 gives a multiplier of 1.3 on the moon preview, while lineSpacing keeps
            // the raw 3 for saveColors.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.moonmode_text_preview).setLineSpacing(
                    0.0f,
                    1 + progress / 10f
                )
                lineSpacing = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
