/*
 * Returns the wrapped exception's message as text, or "null" when it has none.
 */
package android.os.xehttp

class KSocketConnectRequest(private val e: IllegalArgumentException) : () -> String {
    override fun invoke(): String {
        return e.message.toString()
    }
}
