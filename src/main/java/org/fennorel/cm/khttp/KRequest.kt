/*
 * Holds one HTTP request's settings and its success and error callbacks, each null or empty until
 * set.
 */
package org.fennorel.cm.khttp

import okhttp3.RequestBody

class KRequest {
    var url: String? = null
    var method: String? = null
    var body: RequestBody? = null
    var headers: Map<String, String>? = null
    var params: Map<String, String>? = null
    var formFields: HashMap<String, String>? = null
    var tag: String? = null
    var async: Boolean = false
    var onSuccess: (String) -> Unit = {}
    var onError: (Throwable) -> Unit = {}
    var execute: () -> Unit = {}
        /**
         * Code outside this class can call execute but cannot assign it.
         */
        private set

    /**
     * JvmName gives these setters new JVM names so they don't clash with the url, method and tag
     * property setters.
     */
    @JvmName("putUrl") fun setUrl(url: String?) { this.url = url }
    @JvmName("putMethod") fun setMethod(method: String?) { this.method = method }
    @JvmName("putTag") fun setTag(tag: String?) { this.tag = tag }
    fun onSuccess(fn: (String) -> Unit) { onSuccess = fn }
}
