/*
 * A do-nothing handler that takes done and total counts and ignores both.
 */
package org.fennorel.cm.khttp

@Suppress("ClassName")
internal object KDownloadRequestProgress: (Long, Long) -> Unit {
    override fun invoke(done: Long, total: Long) {}
}
