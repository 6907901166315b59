/*
 * Singleton function taking an okhttp Response; invoking it has no effect.
 */
package android.os.xehttp

import okhttp3.Response

object KUploadResponse : (Response) -> Unit {
    override fun invoke(p1: Response) {

    }
}
