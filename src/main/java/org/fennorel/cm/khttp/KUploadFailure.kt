/*
 * A do-nothing handler that takes an IOException and ignores it.
 */
package org.fennorel.cm.khttp

import java.io.IOException

@Suppress("ClassName")
internal object KUploadFailure : (IOException) -> Unit {
    override fun invoke(exception: IOException) {}
}
