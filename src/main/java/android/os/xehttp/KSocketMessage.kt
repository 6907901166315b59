/*
 * Singleton function taking a WebSocket and String; invoking it does nothing.
 */
package android.os.xehttp

import okhttp3.WebSocket

object KSocketMessage : (WebSocket, String) -> Unit {
    override fun invoke(p1: WebSocket, p2: String) {

    }
}
