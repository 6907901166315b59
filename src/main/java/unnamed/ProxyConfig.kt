/*
 * Holds one fixed proxy base URL, shared by every caller through getInstance.
 */
package unnamed

/** The app's proxy server: its base URL, under which `/express/<site url>` reaches a site through it. */
class ProxyConfig(private val baseUrl: String) {
    fun getBaseUrl() = baseUrl

    companion object {
        private val instance = ProxyConfig("http://app.readerhub.example")
        fun getInstance() = instance
    }
}
