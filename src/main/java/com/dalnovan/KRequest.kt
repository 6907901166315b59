/*
 * Carries one HTTP request's URL, method, body, header, field and param maps, with success,
 * failure and execute callbacks that default to doing nothing.
 */
package com.dalnovan

import android.os.http.XNet
import okhttp3.OkHttpClient
import okhttp3.RequestBody

class KRequest {
    /**
     * Evaluated on every read: clientOrNull when set, else XNet.client().
     */
    val client: OkHttpClient get () = clientOrNull ?: XNet.client()
    var url: String? = null
    var method: String? = null
    var body: RequestBody? = null
    var headers: HashMap<String,String>? = null
    var fields: HashMap<String,String>? = null
    var params: HashMap<String,String>? = null

    var tag: String? = null
    var enabled: Boolean = false
    var clientOrNull: OkHttpClient? = null
    var onSuccess: (String) -> Unit = {}
    var onFail: (Throwable) -> Unit = {}
    var onExecute: () -> Unit = {}
}
