// The view accessors of layout ms, which the Kotlin Android Extensions plugin made (no plugin
// makes them here).
package kotlinx.android.synthetic.main.ms.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.fennorel.atomic.R

/**
 * Looked up by id on every read, with no cache. The receiver's tree must contain the tagRecview
 * id.
 */
val View.tagRecview: RecyclerView get() = findViewById<RecyclerView>(R.id.tagRecview)
