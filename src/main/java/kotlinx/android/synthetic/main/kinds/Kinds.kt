// The view accessors of layout kinds, which the Kotlin Android Extensions plugin made (no plugin
// makes them here).
package kotlinx.android.synthetic.main.kinds

import android.view.View
import android.widget.LinearLayout
import com.view.verticaltablayout.VerticalTabLayout
import org.fennorel.atomic.R

/**
 * Each read runs findViewById on the receiver again, with no caching, so every use searches the
 * view tree anew for the id.
 */
val View.tab_left: VerticalTabLayout get() = findViewById<VerticalTabLayout>(R.id.tab_left)
val View.right_items: LinearLayout get() = findViewById<LinearLayout>(R.id.right_items)
