/*
 * Singleton function taking a WebSocket and ByteString; invoking it does nothing.
 */
package android.os.xehttp

import okhttp3.WebSocket
import okio.ByteString

object KSocketByteMessage : (WebSocket, ByteString) -> Unit {
    override fun invoke(p1: WebSocket, p2: ByteString) {

    }
}
