/*
 * Thin OkHttp front end: a DSL block fills a KRequest, which becomes one call whose outcome
 * reaches the request's own callbacks through deliver.
 */
package org.fennorel.cm.khttp

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Response
import unnamed.MediaTypes
import unnamed.buildRequest
import unnamed.httpClient
import java.io.IOException

fun defaultMediaType(): MediaType = MediaTypes.json()

/**
 * Sends the request, then calls onSuccess with the body text of a 2xx reply, or onError. With
 * async it is queued and the callbacks run on OkHttp's thread; else it runs on this thread.
 */
fun http(init: KRequest.() -> Unit) {
    val r = KRequest().apply(init)
    val call = try {
        httpClient.newCall(buildRequest(r.url, r.method, r.body, r.headers, r.params, r.formFields, r.tag))
    } catch (e: IllegalArgumentException) {
        // A request that fails to build with IllegalArgumentException goes straight to onError,
        // and no call is made.
        return r.onError(e)
    }
    if (!r.async) return r.deliver { call.execute() }
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = r.onError(e)
        override fun onResponse(call: Call, response: Response) = r.deliver { response }
    })
}

private inline fun KRequest.deliver(response: () -> Response) {
    val text = try {
        // use closes the response on every path. A non-2xx status becomes an IOException and takes
        // the onError path, and a missing body reads as an empty string.
        response().use { if (it.isSuccessful) it.body?.string() ?: "" else throw IOException("HTTP ${it.code}") }
    } catch (e: IOException) {
        return onError(e)
    }
    onSuccess(text)
}
