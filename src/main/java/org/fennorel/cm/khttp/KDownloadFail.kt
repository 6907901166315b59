/*
 * A do-nothing handler that takes a failure message and ignores it.
 */
package org.fennorel.cm.khttp

@Suppress("ClassName")
internal object KDownloadFail: (String) -> Unit {
    override fun invoke(message: String) {}
}
