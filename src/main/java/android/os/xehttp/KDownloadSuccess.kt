/*
 * Singleton function taking a String; invoking it has no effect.
 */
package android.os.xehttp

object KDownloadSuccess : (String) -> Unit {
    override fun invoke(p1: String) {

    }
}
