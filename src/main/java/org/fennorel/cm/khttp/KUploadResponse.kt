/*
 * A do-nothing handler that takes an OkHttp Response and ignores it.
 */
package org.fennorel.cm.khttp

import okhttp3.Response

@Suppress("ClassName")
internal object KUploadResponse : (Response) -> Unit {
    override fun invoke(response: Response) {}
}
