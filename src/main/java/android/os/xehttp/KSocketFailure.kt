/*
 * Singleton function taking a WebSocket, Throwable and optional Response; does nothing.
 */
package android.os.xehttp

import okhttp3.Response
import okhttp3.WebSocket

object KSocketFailure : (WebSocket, Throwable, Response?) -> Unit {
    override fun invoke(p1: WebSocket, p2: Throwable, p3: Response?) {

    }
}
