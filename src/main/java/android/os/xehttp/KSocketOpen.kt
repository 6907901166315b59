/*
 * Singleton function taking a WebSocket and Response; invoking it does nothing.
 */
package android.os.xehttp

import okhttp3.Response
import okhttp3.WebSocket

object KSocketOpen : (WebSocket, Response) -> Unit {
    override fun invoke(p1: WebSocket, p2: Response) {

    }
}
