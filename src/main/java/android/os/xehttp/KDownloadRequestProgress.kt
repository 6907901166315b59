/*
 * Singleton function taking two Long values; invoking it has no effect.
 */
package android.os.xehttp

object KDownloadRequestProgress : (Long, Long) -> Unit {
    override fun invoke(p1: Long, p2: Long) {

    }
}
