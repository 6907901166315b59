/*
 * Singleton function taking an IOException; invoking it has no effect.
 */
package android.os.xehttp

import java.io.IOException

object KUploadFailure : (IOException) -> Unit {
    override fun invoke(p1: IOException) {

    }
}
