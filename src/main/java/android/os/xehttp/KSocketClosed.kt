/*
 * Singleton function taking a WebSocket, code and reason; it does nothing.
 */
package android.os.xehttp

import okhttp3.WebSocket

object KSocketClosed : (WebSocket, Int, String) -> Unit {
    override fun invoke(p1: WebSocket, p2: Int, p3: String) {

    }
}
