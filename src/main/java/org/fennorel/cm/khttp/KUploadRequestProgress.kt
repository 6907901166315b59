/*
 * A do-nothing handler that takes uploaded and total counts and ignores both.
 */
package org.fennorel.cm.khttp

@Suppress("ClassName")
internal object KUploadRequestProgress : (Long, Long) -> Unit {
    override fun invoke(uploaded: Long, total: Long) {}
}
