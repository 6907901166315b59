// Stands for io.legado.app.App (another app's application class, not served): its instance is the
// application context.
package io.legado.app

import android.content.Context
import unnamed.AppContext

object App {
    val instance: Context get() = AppContext.get()
}
