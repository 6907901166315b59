// The view accessors of layout mweb, which the Kotlin Android Extensions plugin made (no plugin
// makes them here).
package kotlinx.android.synthetic.main.mweb.view

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.fennorel.atomic.R

/**
 * Each read runs findViewById on the receiver again, so hold the result in a local when using it
 * several times.
 */
val View.fab: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.fab)
