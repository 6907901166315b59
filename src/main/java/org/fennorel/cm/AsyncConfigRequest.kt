/*
 * Fills a KRequest to POST an empty JSON object to mUrl, with flag in the kmc header, and routes
 * the reply to the success and error callbacks.
 */
package org.fennorel.cm

import okhttp3.RequestBody
import org.fennorel.cm.khttp.KRequest
import unnamed.jsonMediaType

internal class AsyncConfigRequest(val mUrl: String, val flag: String) : (KRequest) -> Unit {
    override fun invoke(p1: KRequest) {
        p1.url = mUrl
        p1.method = "post"
        p1.body = RequestBody.create(jsonMediaType(), "{}")
        p1.headers = hashMapOf<String, String>("kmc" to flag)
        p1.onSuccess = AsyncConfigSuccess
        p1.onError = AsyncConfigError
    }
}
