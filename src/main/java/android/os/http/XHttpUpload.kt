/*
 * Singleton function over a byte array; invoking it has no effect.
 */
package android.os.http

internal object XHttpUpload : (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) {

    }
}
